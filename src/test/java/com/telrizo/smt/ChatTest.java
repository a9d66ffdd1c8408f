/*
 * Exercises the chat tab and a two-user conversation on one device. chatTab logs a user in and
 * switches MainActivity to its second tab. openFirstChat taps the third row of that tab's list,
 * checks that the row names the expected peer, and opens ChatActivity from the intent the tap
 * started. The conversation test sends as one user, logs in as the other to read and reply, then
 * logs back in as the first to see both messages in order, all through the shared server's data.
 */
package com.telrizo.smt;

import static com.telrizo.smt.MessageTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat tab and a chat between two users of the app, each logging in on the same device in turn. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

    @Test
    public void theChatTabsFirstTwoRowsOpenTheNoticesAndTheMessages() throws Exception {
        MainActivity main = chatTab("13800000001", "123456");
        // The list is the second child of the chat fragment's root view; its rows 0 and 1 are the
        // fixed entries for notices and messages, and conversations start at index 2.
        ListView list = (ListView) ((ViewGroup) main.chatFragment.getView()).getChildAt(1);
        touch(main, list.getChildAt(0), 0, 0);
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        touch(main, list.getChildAt(1), 0, 0);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTextStandsInBothUsersChatsAndTheReplyComesBack() throws Exception {
        logIn("13800000003", "888888");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "13800000001")).setup().get();
        chat.send.performClick();
        // A click with the box still empty must produce this prompt toast.
        assertEquals("请输入发送文字！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        chat.editText.setText("你好，在吗？");
        chat.send.performClick();
        assertEquals("你好，在吗？", chat.list.get(chat.list.size() - 1).getBody());

        // Same device, other user: the text just sent must now be the last entry in user 1's chat
        // with user 3.
        chat = openFirstChat(chatTab("13800000001", "123456"), "13800000003");
        assertEquals("你好，在吗？", chat.list.get(chat.list.size() - 1).getBody());
        chat.editText.setText("在的");
        chat.send.performClick();

        chat = openFirstChat(chatTab("13800000003", "888888"), "13800000001");
        // The two newest entries are at n-2 and n-1, so the list runs from oldest to newest and
        // the reply from 13800000001 comes last.
        int n = chat.list.size();
        assertEquals("你好，在吗？", chat.list.get(n - 2).getBody());
        assertEquals("在的", chat.list.get(n - 1).getBody());
        assertEquals("13800000001", chat.list.get(n - 1).getFrom());
    }

    /** Logs the user in and opens the main screen's chat tab. */
    private static MainActivity chatTab(String username, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(username, password)).setup().get();
        main.findViewById(R.id.btn2).performClick();
        // Idling the main looper lets the tab switch and the fragment's first layout finish before
        // its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the chat tab's third row, the latest conversation, which is the one with peer, and opens its chat. */
    private static ChatActivity openFirstChat(MainActivity main, String peer) {
        ListView list = (ListView) ((ViewGroup) main.chatFragment.getView()).getChildAt(1);
        // The row's android.R.id.text1 view holds the peer's user id, which must match the userId
        // extra the tap sends.
        assertEquals(peer, ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
        touch(main, list.getChildAt(2), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(peer, intent.getStringExtra("userId"));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }
}
