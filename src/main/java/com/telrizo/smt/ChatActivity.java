/*
 * Shows a one-to-one Hyphenate chat with the user in extra "userId" and sends text messages to
 * them. The whole conversation is reloaded from the chat client's conversations into the list on
 * resume and after each send. Each two-line item shows the sender, as "我" or the peer's nickname,
 * over the body or an image or video tag. The nickname comes from UserUtils and falls back to the
 * id.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 "userId"（环信用户名）的单聊
 */
public class ChatActivity extends BaseActivity {
    TitleBarView titleBar;
    ListView listView;
    EditText editText;
    Button send;
    String userId;
    String nick;
    /**
     * Backing list of the adapter; loadMessages clears and refills it in place, so the adapter
     * keeps the same list.
     */
    List<EMMessage> list = new ArrayList<>();
    ArrayAdapter<EMMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        EaseUser user = UserUtils.getEaseUser(userId);
        // Without a known user, the raw id is used as the title and as the sender name.
        nick = user != null ? user.getNick() : userId;
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(nick);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                // Any message not sent from the peer counts as the user's own.
                boolean mine = !userId.equals(message.getFrom());
                ((TextView) view.findViewById(android.R.id.text1)).setText(mine ? "我" : nick);
                String body = message.getBody();
                // Image and video messages show a placeholder instead of their body.
                if (message.getType() == EMMessage.Type.IMAGE) {
                    body = "[图片]";
                } else if (message.getType() == EMMessage.Type.VIDEO) {
                    body = "[视频]";
                }
                ((TextView) view.findViewById(android.R.id.text2)).setText(body);
                return view;
            }
        };
        listView.setAdapter(adapter);
        editText = (EditText) findViewById(R.id.editText);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Input that is blank after trimming is refused with a toast, and nothing is sent.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.Toasts(ChatActivity.this, "请输入发送文字！");
                    return;
                }
                EMMessage message = EMMessage.createTxtSendMessage(text, userId);
                // Attaches the logged-in user and shop to the message before it is handed to the
                // chat client.
                UserUtils.setMessageAttr(message, MyApplication.getLoginUser(), MyApplication.getShop());
                EMClient.getInstance().chatManager().sendMessage(message);
                editText.setText("");
                loadMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        list.clear();
        // A peer with no conversation yet gives null here, which leaves the list empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get(userId);
        if (conversation != null) {
            list.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the last message in the list.
        listView.setSelection(list.size() - 1);
    }
}
