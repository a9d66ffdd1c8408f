/*
 * Covers the account pages reached outside the home tab: booking from a shop's video page and
 * seeing it under the appointments tab, the favourites list and its taps, a favourites pull that
 * the server refuses, and the paged lists of shops and members a user introduced. Each test logs
 * in first through the shared helper, then builds the activity and waits on the main looper until
 * the server's reply fills its list. Rows the tests add to the server's lists, or sessions they
 * clear, are put back in finally blocks. In these pull-to-refresh lists position 0 is held by a
 * row ahead of the data: a one-item favourites list shows that item at adapter position 1, so data
 * lookups and clicks start at 1.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopListsTest extends ShopTestBase {

    /** Job 6: book from the shop's page (its details); the appointments tab lists mine; a row opens the shop's video. */
    @Test
    public void bookAnAppointmentAndListMine() throws Exception {
        Intent toMain = logIn("13800000003", "888888");
        try {
            VideoActivity page = Robolectric.buildActivity(VideoActivity.class,
                    new Intent().putExtra("shop", ShopVideoTest.shop(1))).setup().get();
            ArrayList<View> word = new ArrayList<>();
            // Collects every view under the detail area whose text contains the booking word;
            // exactly one match shows that the shop page offers booking there.
            page.findViewById(R.id.detail).findViewsWithText(word, "预约", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, word.size());
            page.findViewById(R.id.detail).performClick();
            // The booking form is built from the intent that the detail tap just started, so it
            // receives shop 1 as the page passed it.
            AppointmentActivity book = Robolectric.buildActivity(AppointmentActivity.class, next(page)).setup().get();
            assertEquals("名称：西湖茶馆", ((TextView) book.findViewById(R.id.name)).getText());
            book.findViewById(R.id.btnSubmit).performClick();
            // Submitting only shows a confirmation dialog; the request is sent from its positive
            // button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> "预约成功".equals(toast()));
            assertEquals("预约成功", toast());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            main.findViewById(R.id.btn5).performClick();
            // Two entries are expected: the seeded appointment plus the one just booked.
            idleUntil(() -> main.orderFragment.appointmentList.size() == 2);
            assertEquals(2, main.orderFragment.appointmentList.size());
            // the latest first: the seeded one (2030) at shop 2, with its thumbnail, then the new one
            ListView rows = listOf(main.orderFragment.getView());
            assertEquals(server.base() + "/smt/image/thumb/2.jpg",
                    ReflectionHelpers.getField(rows.getAdapter().getView(1, null, rows).findViewById(R.id.image).getTag(), "model"));
            rows.performItemClick(null, 1, 0);
            assertEquals("湖滨美发", ((Shop) next(main).getSerializableExtra("shop")).getName());
        } finally {
            // Removes every appointment with an id above 1, so only the seeded one is left for
            // other tests.
            server.list("appointments").removeIf(a -> ((JSONObject) a).getLongValue("id") > 1);
        }
    }

    /** Job 7: my favourites, each row with its shop's thumbnail; a row opens the chat with the shop's owner, its image the shop's video. */
    @Test
    public void favouritesOpenTheChatOrTheVideo() throws Exception {
        logIn("13800000003", "888888");
        FavoriteHistActivity favs = Robolectric.buildActivity(FavoriteHistActivity.class).setup().get();
        ListView rows = listOf(favs.getWindow().getDecorView());
        idleUntil(() -> favs.list.size() == 1);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("西湖茶馆", ((TextView) row.findViewById(R.id.name)).getText());
        assertEquals(server.base() + "/smt/image/thumb/1.jpg", ReflectionHelpers.getField(row.findViewById(R.id.image).getTag(), "model"));
        // Clicking the row opens the chat with the owner of shop 1, while clicking its image below
        // opens the video instead.
        rows.performItemClick(row, 1, 0);
        assertEquals("13800000001", next(favs).getStringExtra("userId"));
        row.findViewById(R.id.image).performClick();
        assertEquals("VideoActivity", target(next(favs)));
    }

    /** Job 7: a pull that the server refuses (my session ended) ends, and the page stays the last one loaded. */
    @Test
    public void aRefusedPullEndsAndKeepsThePage() throws Exception {
        logIn("13800000001", "123456");
        FavoriteHistActivity favs = Robolectric.buildActivity(FavoriteHistActivity.class).setup().get();
        idleUntil(() -> "暂无数据".equals(((TextView) favs.findViewById(R.id.empty)).getText().toString()));
        // Copies the sessions and the last user id, then clears both so the server refuses the
        // next request as if the session had ended; finally restores them.
        Map<String, Long> sessions = new HashMap<>(server.sessions);
        Long last = server.lastUserId;
        server.sessions.clear();
        server.lastUserId = null;
        try {
            PullToRefreshListView list = (PullToRefreshListView) favs.findViewById(R.id.pull_refresh_list);
            // Puts the list into its refreshing state as a real pull would, so the test can check
            // that the failure ends it.
            list.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
            idleUntil(() -> "数据请求失败！".equals(toast()));
            assertFalse(list.isRefreshing());
            // The failed request must not advance the page counter, which stays at the first page.
            assertEquals(1, favs.page);
        } finally {
            server.sessions.putAll(sessions);
            server.lastUserId = last;
        }
    }

    /** Job 8: the shops and the members I introduced, paged (15 a page); a row opens the chat. */
    @Test
    public void introducedShopsAndMembersPageAndChat() throws Exception {
        logIn("13800000001", "123456");
        // Loads shop types so each row can prefix the shop's name with its root type name, as in
        // the name assertion below.
        DbUtil.loadShopTypes(RuntimeEnvironment.getApplication(), null); // as the app's start does for a logged-in user
        idleUntil(() -> DbUtil.getRootShopType().size() == 4);
        RecShopActivity shops = Robolectric.buildActivity(RecShopActivity.class).setup().get();
        idleUntil(() -> shops.list.size() == 1);
        ListView shopRows = listOf(shops.getWindow().getDecorView());
        View row = shopRows.getAdapter().getView(1, null, shopRows);
        assertEquals("丽人:湖滨美发", ((TextView) row.findViewById(R.id.name)).getText());
        assertEquals("余额:2.0", ((TextView) row.findViewById(R.id.balance)).getText());
        shopRows.performItemClick(row, 1, 0);
        assertEquals("13800000002", next(shops).getStringExtra("userId"));

        // Adds 15 members introduced by user 1, exactly one page, for example i = 0 gives id 700
        // and username 13900001000; together with the seeded member they make 16.
        List<JSONObject> added = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            JSONObject u = new JSONObject();
            u.put("id", 700 + i);
            u.put("username", "1390000" + (1000 + i));
            u.put("parent", 1);
            added.add(u);
        }
        server.list("users").addAll(added);
        try {
            RecCustomActivity members = Robolectric.buildActivity(RecCustomActivity.class).setup().get();
            // The first page stops at 15 entries, so the seeded member must arrive on the second
            // page.
            idleUntil(() -> members.list.size() == 15);
            PullToRefreshListView list = (PullToRefreshListView) members.findViewById(R.id.pull_refresh_list);
            PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(list, "mOnRefreshListener2");
            pull.onPullUpToRefresh(list);
            idleUntil(() -> members.list.size() == 16);
            // After the second page the seeded member sorts first in the list.
            assertEquals("王五", members.list.get(0).getNickName());
            pull.onPullUpToRefresh(list);
            // This check runs without idling, so the no-more-data toast must be raised within the
            // pull call, without waiting for a reply.
            assertEquals("已经没有数据了！", toast());
            ListView rows = list.getRefreshableView();
            // Position 1 is the first data row, the seeded member, so the chat opens with that
            // member's username.
            rows.performItemClick(null, 1, 0);
            assertEquals("13800000003", next(members).getStringExtra("userId"));
        } finally {
            server.list("users").removeAll(added);
        }
    }

    /**
     * Finds the pull-to-refresh widget under root and returns the ListView inside it, whose
     * adapter includes the leading row at position 0.
     */
    private static ListView listOf(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }
}
