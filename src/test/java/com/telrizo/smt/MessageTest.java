/*
 * Tests the message and notice lists against the shared server's data, on a screen 2000dp tall.
 * Before each test, save copies the messages and notices lists by re-parsing their JSON; after
 * each test, restore puts those copies back into server.data. The static touch helper fakes a
 * finger by sending down, ten moves and up to the decor view, idling the looper for half a second
 * on each side. row maps a data position to the list's child view. ChatTest imports touch as well.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.view.DragView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** My messages and the notices: the lists, their row actions and the unread count; the server's rows are put back after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageTest extends ServerTestBase {
    /**
     * Holds the copies keyed by list name; JUnit builds a new instance for each test method, so
     * each test saves its own.
     */
    private final JSONObject saved = new JSONObject();

    @Before
    public void save() {
        // Round-tripping through toJSONString gives a copy that shares no objects with the live
        // list, so rows edited in place during a test are put back as well.
        for (String list : new String[]{"messages", "notices"}) saved.put(list, JSON.parseArray(server.list(list).toJSONString()));
    }

    @After
    public void restore() {
        // putAll replaces the two lists by key; any other key in server.data stays as the test
        // left it.
        server.data.putAll(saved);
    }

    @Test
    public void myMessagesComeTenAPageAndTheLastPullUpSaysThereAreNoMore() throws Exception {
        logIn("13800000003", "888888");
        // Nine rows for user 3 with ids 101 to 109; with the user's three existing rows that makes
        // 12, a first page of 10 and a second of 2.
        for (int i = 1; i <= 9; i++)
            server.list("messages").add(JSON.parseObject("{id:" + (100 + i) + ",userId:3,content:'通知" + i + "',timestamp:" + (1700000000000L + i) + ",readState:0}"));
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> a.list.size() == 10);
        assertEquals("您收藏的商户有新优惠。", a.list.get(0).getContent());
        // A 400 pixel upward drag is the pull-up that loads the next page.
        touch(a, a.listView, 0, -400);
        idleUntil(() -> a.list.size() == 12);
        // 通知1, the first added row, ends the second page at index 11.
        assertEquals("通知1", a.list.get(11).getContent());
        touch(a, a.listView, 0, -400);
        // The third pull-up finds no further page and only shows this toast.
        assertEquals("已经没有数据了！", ShadowToast.getTextOfLatestToast());
        // A downward pull refreshes from the first page, which brings the list back to 10 rows.
        touch(a, a.listView, 0, 400);
        idleUntil(() -> a.list.size() == 10);
        assertEquals(10, a.list.size());
    }

    @Test
    public void aPullUpThatTheServerRefusesEndsAndTheNextOneLoadsThatPage() throws Exception {
        logIn("13800000003", "888888");
        for (int i = 1; i <= 9; i++)
            server.list("messages").add(JSON.parseObject("{id:" + (100 + i) + ",userId:3,content:'通知" + i + "',timestamp:" + (1700000000000L + i) + ",readState:0}"));
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> a.list.size() == 10);
        // The session map and the last user are copied, so the login can be restored after the
        // refused request.
        Map<String, Long> sessions = new HashMap<>(server.sessions);
        Long last = server.lastUserId;
        server.sessions.clear(); // the server forgets the login, so the list answers success false
        server.lastUserId = null;
        touch(a, a.listView, 0, -400);
        // The wait is on the toast, not on a size, because a refused page leaves the list at 10.
        idleUntil(() -> "数据请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        server.sessions.putAll(sessions);
        server.lastUserId = last;
        // With the login back, the next pull-up must load the page that failed, so the refused
        // attempt did not move the list past it.
        touch(a, a.listView, 0, -400);
        idleUntil(() -> a.list.size() == 12);
        assertEquals("通知1", a.list.get(11).getContent());
    }

    @Test
    public void aSwipedRowIsReadOrDeletedAllReadClearsTheDotsAndATapOpensTheDetail() throws Exception {
        logIn("13800000003", "888888");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> a.list.size() == 3);
        // A 600 pixel drag to the left opens the row's swipe actions.
        touch(a, row(a.listView, 0), -600, 0);
        assertTrue(((DragView) row(a.listView, 0)).isOpen());
        // Clearing first means any activity found after the next tap could only have come from
        // that tap.
        shadowOf(a).clearNextStartedActivities();
        touch(a, row(a.listView, 1), 0, 0); // while a row is open, a tap elsewhere only closes it
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertFalse(((DragView) row(a.listView, 0)).isOpen());
        touch(a, row(a.listView, 0), -600, 0);
        touch(a, row(a.listView, 0).findViewById(R.id.read), 0, 0);
        // Row 0 is message 9; its read button must set readState on the server and hide the row's
        // unread dot.
        idleUntil(() -> server.byId("messages", 9L).getIntValue("readState") == 1);
        assertEquals(1, server.byId("messages", 9L).getIntValue("readState"));
        assertEquals(View.GONE, row(a.listView, 0).findViewById(R.id.noread).getVisibility());

        touch(a, row(a.listView, 1), -600, 0);
        // Deleting row 1 removes message 8 on the server and drops the local list from 3 rows to
        // 2.
        touch(a, row(a.listView, 1).findViewById(R.id.delete), 0, 0);
        idleUntil(() -> server.byId("messages", 8L) == null);
        assertEquals(null, server.byId("messages", 8L));
        assertEquals(2, a.list.size());

        // Server row and local copy are both set back to unread, so the title bar's right button,
        // the all-read action, has something to change.
        server.byId("messages", 9L).put("readState", 0);
        a.list.get(0).setReadState(0);
        a.titleBar.getBtnRight().performClick();
        idleUntil(() -> a.list.get(0).getReadState() == 1);
        assertEquals(1, server.byId("messages", 9L).getIntValue("readState"));

        // After the delete, row 1 holds the message that followed message 8; its detail shows the
        // text and the date as year-month-day.
        touch(a, row(a.listView, 1), 0, 0);
        MessageActivityDetail d = Robolectric.buildActivity(MessageActivityDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("欢迎注册。", d.message.getText().toString());
        assertEquals("2024-03-01", d.time.getText().toString());
    }

    @Test
    public void pullingUpAnEmptyListSaysThereAreNoMore() throws Exception {
        logIn("13800000003", "888888");
        // With every userId 3 row removed, this user has nothing to load.
        server.list("messages").removeIf(m -> ((JSONObject) m).getIntValue("userId") == 3);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        touch(a, a.listView, 0, -400);
        assertEquals("已经没有数据了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesAreReadDeletedAllReadAndATapShowsTheNoticePage() throws Exception {
        logIn("13800000002", "abc123");
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        idleUntil(() -> a.list.size() == 3);
        assertEquals("系统维护通知", a.list.get(0).getTitle());
        // In the notice list row 1 is notice 5 and row 0 is notice 6, as the server checks below
        // show.
        touch(a, row(a.listView, 1), -600, 0);
        touch(a, row(a.listView, 1).findViewById(R.id.read), 0, 0);
        idleUntil(() -> server.byId("notices", 5L).getIntValue("readState") == 1);
        assertEquals(1, server.byId("notices", 5L).getIntValue("readState"));
        touch(a, row(a.listView, 0), -600, 0);
        touch(a, row(a.listView, 0).findViewById(R.id.delete), 0, 0);
        idleUntil(() -> server.byId("notices", 6L) == null);
        assertEquals(null, server.byId("notices", 6L));
        a.titleBar.getBtnRight().performClick();
        // Once row 0 is deleted, index 1 holds notice 4, which the all-read action must mark on
        // the server.
        idleUntil(() -> a.list.get(1).getReadState() == 1);
        assertEquals(1, server.byId("notices", 4L).getIntValue("readState"));

        touch(a, row(a.listView, 1), 0, 0);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The web view's last URL must be the server base plus the notice path; opening it
        // directly checks the page the server serves.
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals(server.base() + "/smt/notice/101", url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h3>平台上线公告</h3>"));
        }
    }

    @Test
    public void thePersonalCentresUnreadCountFollowsTheMessagesAsTheyAreRead() throws Exception {
        // The controller is kept so MainActivity can be paused and resumed around the message
        // screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn("13800000002", "abc123")).setup();
        main.get().findViewById(R.id.btn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = main.get().findViewById(R.id.msg_count);
        idleUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("2", count.getText().toString());

        main.get().findViewById(R.id.message).performClick();
        // MainActivity is paused while the message screen is used and resumed afterwards, and the
        // count is checked only after the resume.
        main.pause();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idleUntil(() -> a.list.size() == 3);
        touch(a, row(a.listView, 0), 0, 0);
        // Opening the detail marks message 6 read on the server, so the unread count should drop
        // from 2 to 1.
        Robolectric.buildActivity(MessageActivityDetail.class, shadowOf(a).getNextStartedActivity()).setup();
        idleUntil(() -> server.byId("messages", 6L).getIntValue("readState") == 1);
        main.resume();
        idleUntil(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
    }

    /** The first loaded row of a message or notice list (position i among the rows). */
    static View row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // Children exist only for rows on screen, so the data position is shifted by the header
        // count and the first visible position. With one header and the top row visible, i = 1
        // gives child 2; a row off screen gives null.
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    /** A finger put down on the view's centre, moved by (dx, dy) and lifted: a tap when both are 0. */
    static void touch(Activity a, View v, float dx, float dy) {
        // Idling first lets earlier animations and requests settle, so the view's position is
        // current when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is in window coordinates, which match the decor view the events are sent to.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling afterwards lets the click handlers and the work they post run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
