package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.dialog.GuideDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest extends ShopTestBase {

    /** Job 1: types, ads, the videos near the device, favourite, chat, play; the cash-out prompt first. */
    @Test
    public void homeTabShowsTypesAdsAndNearbyVideos() throws Exception {
        // Puts the device at these coordinates before login, so the home tab's nearby lists are
        // asked for videos around this point.
        deviceAt(30.2600, 120.1560);
        Intent toMain = logIn("13800000002", "abc123");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, toMain).setup().visible();
        MainActivity main = screen.get();
        HomeFragment home = main.home;

        // 5000 points: the cash-out prompt, once
        AlertDialog cash = dialog(main, AlertDialog.class);
        // Confirming the prompt must open the cash detail page and store signCash, the flag that
        // keeps the prompt from showing again.
        click(cash, R.id.ok);
        assertEquals("CashDetailActivity", target(next(main)));
        assertTrue(SpUtils.getBoolean(main, "signCash", false));

        GridView grid = home.gridView;
        // Five cells are expected: position 4, the last one, opens the full type list, and lower
        // positions open the map filtered to that type.
        idleUntil(() -> grid.getAdapter().getCount() == 5);
        assertEquals("美食", ((ShopType) grid.getAdapter().getItem(0)).getName());
        grid.performItemClick(null, 4, 4);
        assertEquals("AllTypeActivity", target(next(main)));
        grid.performItemClick(null, 1, 1);
        Intent map = next(main);
        assertEquals("MapActivity", target(map));
        assertEquals("丽人", ((ShopType) map.getSerializableExtra("menu")).getName());
        home.search.performClick();
        assertTrue(next(main).getBooleanExtra("search", false));

        // the shops with an approved video near the device, newest first (shop 2 before shop 1); not 周氏修鞋's rejected one
        ListView news = home.home_new;
        // Both lists are filled by separate replies, so the wait lasts until each has at least one
        // row.
        idleUntil(() -> news.getAdapter().getCount() > 0 && home.home_hot.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, home.home_new_layout.getVisibility());
        for (ListView list : new ListView[]{news, home.home_hot})
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                assertTrue(((Shop) list.getAdapter().getItem(i)).getId() != 1102L);
        // Finds shop 1's index. If it were first, tea - 1 would be -1 and the lookup below would
        // fail, so this also checks that shop 2 sorts ahead of it.
        int tea = 0;
        while (((Shop) news.getAdapter().getItem(tea)).getId() != 1L) tea++;
        assertEquals("湖滨美发", ((Shop) news.getAdapter().getItem(tea - 1)).getName());
        View row = news.getAdapter().getView(tea, null, news);
        assertEquals("西湖茶馆", ((TextView) row.findViewById(R.id.name)).getText());
        try {
            row.findViewById(R.id.fav).performClick();
            idleUntil(() -> "收藏成功".equals(toast()));
            assertEquals("收藏成功", toast());
            row.findViewById(R.id.fav).performClick();
            // Waits for the toast to change away from the first tap's text, because the second
            // tap's reply replaces it.
            idleUntil(() -> !"收藏成功".equals(toast()));
            assertEquals("您已经收藏过该商户", toast());
        } finally {
            // Runs even when an assertion fails, so a leftover favourite cannot turn a later first
            // tap into the duplicate reply.
            server.list("favorites").removeIf(f -> ((com.alibaba.fastjson.JSONObject) f).getLongValue("userId") == 2);
        }
        row.findViewById(R.id.msg).performClick();
        Intent chat = next(main);
        assertEquals("ChatActivity", target(chat));
        // The chat goes to the shop owner's account, identified by its username, not to the shop
        // id.
        assertEquals("13800000001", chat.getStringExtra("userId"));
        row.findViewById(R.id.play).performClick();
        Intent video = next(main);
        assertEquals("VideoActivity", target(video));
        assertEquals(1L, (long) ((Shop) video.getSerializableExtra("shop")).getId());

        // the ads: one opens its shop's video, the other its web page
        ViewPager ads = (ViewPager) home.ad_view.getChildAt(0);
        // The pager gets its adapter and pages only after the ad reply arrives.
        idleUntil(() -> ads.getAdapter() != null && ads.getChildCount() > 0);
        ads.getChildAt(0).performClick();
        assertEquals("西湖茶馆", ((Shop) next(main).getSerializableExtra("shop")).getName());
        // Moving to the second page makes the pager lay out that page's view, so child 1 exists to
        // be clicked.
        ads.setCurrentItem(1);
        idleUntil(() -> ads.getChildCount() > 1);
        ads.getChildAt(1).performClick();
        Intent web = next(main);
        assertEquals("WebActivity", target(web));
        assertEquals("https://example.com/guide.html", web.getStringExtra("url"));

        // play, an ad and favourite tapped just before leaving: their replies open nothing, and nothing fails
        row.findViewById(R.id.play).performClick();
        ads.getChildAt(0).performClick();
        row.findViewById(R.id.fav).performClick();
        // The replies to the three taps above are still in flight when the activity is destroyed.
        screen.pause().stop().destroy();
        try {
            // Gives the replies time to come back before the looper runs their callbacks; the null
            // check then shows that none of them started an activity after destruction.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.list("favorites").removeIf(f -> ((com.alibaba.fastjson.JSONObject) f).getLongValue("userId") == 2);
        }
    }

    /** The guide prompt comes only when the cash-out prompt does not; its OK plays the guide video. */
    @Test
    public void guidePromptPlaysTheGuideVideo() throws Exception {
        Intent toMain = logIn("13800000001", "123456");
        // With signCash already set the cash-out prompt is skipped, which is the condition for the
        // guide dialog to appear.
        SpUtils.setBoolean(RuntimeEnvironment.getApplication(), "signCash", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        click(dialog(main, GuideDialog.class), R.id.ok);
        Intent guide = next(main);
        assertEquals("VideoActivity2", target(guide));
        assertTrue(guide.getStringExtra("url").endsWith("/smt/video/guide/fws.mp4"));
        // Confirming the guide records fwsGuide, so the guide prompt is not offered again.
        assertTrue(SpUtils.getBoolean(main, "fwsGuide", false));
    }
}
