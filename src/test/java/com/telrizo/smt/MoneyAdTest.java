/*
 * Robolectric tests of the ad-fee, browse-record, profit and viewer screens, run against the
 * server state the base class keeps. Each test logs in a seeded user, builds an activity and waits
 * until its adapter rows or text views show the expected values, sometimes after tapping month or
 * record filters. Rows that a test adds to the server lists are removed in finally blocks, so the
 * other tests see the seeded data unchanged. The viewer test also drives group sending of text, a
 * camera photo and a picked video, then logs in as each recipient and reads that user's chat
 * history. MoneyTest imports await from here.
 */
package com.telrizo.smt;

import static com.telrizo.smt.MoneyTest.started;
import static com.telrizo.smt.MoneyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MoneyAdTest extends ServerTestBase {

    /** Waits until the value is the expected one, then asserts it. */
    static void await(String expected, Supplier<String> actual) throws InterruptedException {
        // Screens load asynchronously, so the value is polled first; the assertion then compares a
        // fresh read taken after the wait.
        idleUntil(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    /** The rows an adapter shows: the texts of the given views, a row a line. */
    static String rows(BaseAdapter adapter, int... ids) {
        // Each row comes from a fresh getView(i, null, null), so no recycled view is reused. Every
        // text is followed by a space and every row by a newline, so two rows read as "A 2 \nB 1
        // \n", which is why the expected strings have trailing spaces.
        String s = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            for (int id : ids) s += text(adapter.getView(i, null, null), id) + " ";
            s += "\n";
        }
        return s;
    }

    /** A row added to a list of the server's state (the test removes it again). */
    static JSONObject add(String list, Object... keysAndValues) {
        JSONObject row = new JSONObject();
        // Arguments alternate key and value, so ("id", 101, "shopId", 1) gives {id:101, shopId:1}.
        // An odd count fails with an index error on the last key, and a key that is not a String
        // fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // The added instance itself is returned so that the caller can remove exactly this row in
        // a finally block.
        server.list(list).add(row);
        return row;
    }

    @Test
    public void adFeeViewersAllTimeAndWithinEachMonthsBounds() throws Exception {
        logIn("13800000001", "123456");
        AdFeeActivity fee = Robolectric.buildActivity(AdFeeActivity.class).setup().get();
        assertEquals("3.0", text(fee, R.id.account));
        // With no filter, the list covers views from all time: one viewer with two views and
        // another with one.
        await("王五 浏览2次 \n小李 浏览1次 \n", () -> rows(fee.adapter, R.id.name, R.id.sum));

        // views on this month's first morning and on the next month's first morning
        Calendar c = Calendar.getInstance();
        // Day 1 at hour 8 puts the first record at the start of this month (minutes and seconds
        // stay as now), so it lies inside the current month's bounds. The one-month add then gives
        // the same moment in the following month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        JSONObject first = add("evaluates", "id", 101, "shopId", 1, "userId", 2, "createDate", c.getTimeInMillis());
        c.add(Calendar.MONTH, 1);
        JSONObject next = add("evaluates", "id", 102, "shopId", 1, "userId", 3, "createDate", c.getTimeInMillis());
        try {
            // The detail button switches to the current month, where only the first added view
            // counts; the seeded views do not appear.
            fee.findViewById(R.id.detail).performClick();
            await("小李 浏览1次 \n", () -> rows(fee.adapter, R.id.name, R.id.sum));
            // The next month holds only the second added view, which belongs to another user.
            fee.monthDate.findViewById(R.id.next).performClick();
            await("王五 浏览1次 \n", () -> rows(fee.adapter, R.id.name, R.id.sum));
            fee.monthDate.findViewById(R.id.last).performClick();
            await("小李 浏览1次 \n", () -> rows(fee.adapter, R.id.name, R.id.sum));
            // Going back twice reaches the previous month, which has no views, so the empty-state
            // text replaces the rows.
            fee.monthDate.findViewById(R.id.last).performClick();
            await("暂无数据", () -> text(fee, R.id.empty));
        } finally {
            // Removing by instance restores the shared list even when an assertion above has
            // failed.
            server.list("evaluates").remove(first);
            server.list("evaluates").remove(next);
        }
    }

    @Test
    public void browseRecordTotalsOpenTheRecordsOfTheirTypeAllTimeOrByMonth() throws Exception {
        logIn("13800000001", "123456");
        ScoreDetialActivity score = Robolectric.buildActivity(ScoreDetialActivity.class).setup().get();
        // One wait covers all three totals because they arrive from the server together.
        await("1.0 元 0.3 元 5.0 元", () -> text(score, R.id.my) + " " + text(score, R.id.child) + " " + text(score, R.id.shop));
        score.findViewById(R.id.child_layout).performClick();
        // Under Robolectric the click only records the start intent, so started() fetches it and
        // the records screen is built with the same extras.
        PointRecordActivity records = Robolectric.buildActivity(PointRecordActivity.class, started(score, PointRecordActivity.class.getName())).setup().get();
        assertEquals("我介绍的人看的广告", text(records, R.id.tv_titlebar_name));
        await("王五 会员   +30 \n", () -> rows(records.adapter, R.id.name, R.id.remark, R.id.score));
        // The detail button narrows the list to the current month, where these records have no
        // rows.
        records.findViewById(R.id.detail).performClick();
        await("暂无数据", () -> text(records, R.id.empty));
    }

    @Test
    public void profitTodaysProfitAndTodaysViewersCountWhatHappenedToday() throws Exception {
        logIn("13800000001", "123456");
        // Both rows are stamped now, so they fall into today's figures. The 20 points show as 0.2,
        // on the same scale that shows user 1's 12550 points as 125.5.
        JSONObject point = add("pointRecords", "id", 201, "userId", 1, "type", 2, "point", 20, "timestamp", System.currentTimeMillis());
        JSONObject view = add("evaluates", "id", 201, "shopId", 1, "userId", 3, "createDate", System.currentTimeMillis());
        try {
            ProfitActivity all = Robolectric.buildActivity(ProfitActivity.class).setup().get();
            // Only the member column moves: the seeded 0.3 plus the new 0.2 gives 0.5.
            await("125.5 1 0.5 5", () -> text(all, R.id.account) + " " + text(all, R.id.my) + " " + text(all, R.id.member) + " " + text(all, R.id.shop));
            TodayProfitActivity today = Robolectric.buildActivity(TodayProfitActivity.class).setup().get();
            await("0.2 0 0.2 0", () -> text(today, R.id.account) + " " + text(today, R.id.my) + " " + text(today, R.id.member) + " " + text(today, R.id.shop));
            TodayBrowerActivity viewers = Robolectric.buildActivity(TodayBrowerActivity.class).setup().get();
            await("王五 浏览1次 类型：会员 \n", () -> rows(viewers.adapter, R.id.name, R.id.sum, R.id.type));
        } finally {
            server.list("pointRecords").remove(point);
            server.list("evaluates").remove(view);
        }
    }

    /** The messages of the logged-in chat user's conversation with the peer: type and text or file name, a line each. */
    static String messages(String peer) {
        // getAllConversations() is a map keyed by peer id, so a peer with no conversation returns
        // null and the getAllMessages call then throws.
        String s = "";
        for (EMMessage m : EMClient.getInstance().chatManager().getAllConversations().get(peer).getAllMessages())
            s += m.getType() + " " + new File(m.getBody()).getName() + "\n";
        return s;
    }

    @Test
    public void aViewersRecordsOpenTheChatAndAGroupMessageReachesEachChosenViewer() throws Exception {
        logIn("13800000001", "123456");
        ScoreDetialActivity score = Robolectric.buildActivity(ScoreDetialActivity.class).setup().get();
        score.findViewById(R.id.see_me_layout).performClick();
        SeeMeVideoActivity see = Robolectric.buildActivity(SeeMeVideoActivity.class, started(score, SeeMeVideoActivity.class.getName())).setup().get();
        await("王五 浏览2次 类型：会员 \n小李 浏览1次 类型：商户 \n", () -> rows(see.adapter, R.id.name, R.id.sum, R.id.type));
        ListView list = see.listView.getRefreshableView();
        // The pull-to-refresh list puts header rows first, so the first viewer sits at index
        // getHeaderViewsCount(), not 0.
        int first = list.getHeaderViewsCount();

        list.performItemClick(null, first, 0);
        SeeMeVideoDetailActivity detail = Robolectric.buildActivity(SeeMeVideoDetailActivity.class, started(see, SeeMeVideoDetailActivity.class.getName())).setup().get();
        await("王五 第二次来了，湖景很好，点心也不错哦。 \n王五 位置好找，龙井现泡，价格也公道实惠。 \n", () -> rows(detail.adapter, R.id.name, R.id.msg));
        // Tapping a record opens a chat with that viewer, and the extra carries the viewer's user
        // id.
        detail.listView.getRefreshableView().performItemClick(null, first, 0);
        assertEquals("13800000003", started(detail, ChatActivity.class.getName()).getStringExtra("userId"));

        // The right button switches to group mode. Sending before anyone is chosen is refused with
        // a toast.
        see.titleBar.getBtnRight().performClick();
        assertEquals(View.VISIBLE, see.findViewById(R.id.group).getVisibility());
        see.editText.setText("本周茶点八折");
        see.findViewById(R.id.send).performClick();
        assertEquals("请选择要发送信息的人！", ShadowToast.getTextOfLatestToast());
        see.titleBar.getBtnRight2().performClick();
        see.findViewById(R.id.send).performClick();
        // After a send, the right button shows the group-send label again, which means group mode
        // has ended.
        assertEquals("群发消息", see.titleBar.getBtnRight().getText().toString());

        // Both permissions are granted first, so grid item 0 starts the camera rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        see.titleBar.getBtnRight().performClick();
        list.performItemClick(null, first, 0);
        see.gridView.performItemClick(null, 0, 0);
        Intent camera = started(see, MediaStore.ACTION_IMAGE_CAPTURE);
        // One byte written at imagePath plays the role of the camera, so the result handler finds
        // a file to send.
        Files.write(new File(see.imagePath).toPath(), new byte[]{1});
        shadowOf(see).receiveResult(camera, Activity.RESULT_OK, null);

        see.titleBar.getBtnRight().performClick();
        list.performItemClick(null, first, 0);
        // Grid item 2 starts a content picker. Its result carries the Uri of a one-byte video in
        // the cache dir.
        see.gridView.performItemClick(null, 2, 2);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.mp4");
        Files.write(video.toPath(), new byte[]{1});
        shadowOf(see).receiveResult(started(see, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

        logIn("13800000003", "888888");
        // Logging in as each recipient lets the chat client read that user's history. endsWith
        // ignores older messages.
        assertTrue(messages("13800000001").endsWith("TXT 本周茶点八折\nIMAGE " + new File(see.imagePath).getName() + "\nVIDEO ad.mp4\n"));
        logIn("13800000002", "abc123");
        // The second viewer gets only the text, because both media sends chose only the first
        // viewer.
        assertTrue(messages("13800000001").endsWith("TXT 本周茶点八折\n"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsDroppedWithoutACrash() throws Exception {
        logIn("13800000001", "123456");
        // The controller is kept because recreate() replaces the activity; each c.get() after that
        // returns the new instance.
        ActivityController<SeeMeVideoActivity> c = Robolectric.buildActivity(SeeMeVideoActivity.class).setup();
        // Waiting for both viewers ensures that the header-offset click lands on a loaded row.
        idleUntil(() -> c.get().list.size() == 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.get().titleBar.getBtnRight().performClick();
        c.get().listView.getRefreshableView().performItemClick(null, c.get().listView.getRefreshableView().getHeaderViewsCount(), 0);
        c.get().gridView.performItemClick(null, 0, 0);
        Intent camera = started(c.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        c.recreate(); // the phone is turned while the camera is open
        // The new instance never started this capture, yet it receives the result and must stay
        // open.
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(c.get().isFinishing());
    }
}
