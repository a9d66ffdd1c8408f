/*
 * Tests the shop video page and the shop location picker against the test server. The video test
 * fetches a shop the way the app does and opens its page. It plays the video through the
 * server-backed player, rates it, and checks the writes on the live server records before
 * restoring them. It then exercises chat, favourite and share. The location test long-presses the
 * map, waits for the reverse-geocoded address, and checks the shop handed back as the activity
 * result.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.telrizo.smt.dialog.GifDialog;
import com.telrizo.smt.entity.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopVideoTest extends ShopTestBase {

    /** A shop as the app gets it from the stand-in server. */
    static Shop shop(long id) throws Exception {
        // The base URL comes from the smt.base system property; the reply is JSON whose "result"
        // object is parsed into a Shop.
        try (InputStream in = new URL(System.getProperty("smt.base") + "/smt/api/getShop?id=" + id).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getObject("result", Shop.class);
        }
    }

    /** Job 4: plays the shop's video, shows it and its viewers; rate (points), chat, favourite, share. */
    @Test
    public void videoPagePlaysAndRates() throws Exception {
        logIn("13800000003", "888888");
        playerFetchesFromServer();
        // The page gets both extras it reads: the Shop and the viewer's position as a LatLng.
        Intent i = new Intent().putExtra("shop", shop(1)).putExtra("location", new LatLng(30.2595, 120.1500));
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, i).setup().visible().get();
        assertEquals("西湖茶馆", ((TextView) page.findViewById(R.id.shop_name)).getText());
        assertEquals("0571-88000001", ((TextView) page.findViewById(R.id.shop_phone)).getText());
        // browerAdapter lists the shop's viewers from a server reply; two are expected for shop 1.
        idleUntil(() -> page.browerAdapter.getItemCount() == 2);
        assertEquals(2, page.browerAdapter.getItemCount());

        // The surface callback is invoked by hand to start playback. Two seconds on the main clock
        // match the 2000 ms that playerFetchesFromServer gives served videos, so the video ends
        // and hidden1 shows.
        page.surfaceCreated(((SurfaceView) page.findViewById(R.id.video_surface)).getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> page.findViewById(R.id.hidden1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.hidden1).getVisibility());

        // the rating form, at the end of the video
        EditText text = (EditText) page.findViewById(R.id.evaluate);
        ((RatingBar) page.findViewById(R.id.score)).setRating(2);
        // Two characters fall short of the 15-character minimum named in the toast, so the submit
        // is refused.
        text.setText("很好");
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请您录入至少15个字以上的评价内容！", toast());
        // user3 and shop1 are the server's own records, so the asserts see the rating's writes.
        // since marks the start, letting the finally block drop only rows added from then on and
        // restore the seeded point and score for other tests.
        JSONObject user3 = server.byId("users", 3L), shop1 = server.byId("shops", 1L);
        long since = System.currentTimeMillis();
        try {
            text.setText("环境很好，茶也不错，服务员很热情周到。");
            page.findViewById(R.id.btnSubmit).performClick();
            idleUntil(() -> toast().startsWith("评价成功"));
            assertEquals("评价成功,加10分！", toast());
            // A successful rating must also show the GIF dialog; dialog() waits until it is
            // showing.
            dialog(page, GifDialog.class);
            // The seeded 800 points plus the 10 that the toast announces.
            assertEquals(810, user3.getIntValue("point"));
            assertEquals(4.0, shop1.getFloatValue("score"), 0.01); // (5 + 4 + 5 + 2) / 4
        } finally {
            server.list("evaluates").removeIf(e -> ((JSONObject) e).getLongValue("createDate") >= since);
            server.list("pointRecords").removeIf(e -> ((JSONObject) e).getLongValue("timestamp") >= since);
            user3.put("point", 800);
            shop1.put("score", 4.5);
        }

        // chat starts a screen for the shop owner's user id, the same id the map panel's send
        // button uses.
        page.findViewById(R.id.chat).performClick();
        assertEquals("13800000001", next(page).getStringExtra("userId"));
        page.findViewById(R.id.favorite).performClick();
        idleUntil(() -> toast().contains("收藏"));
        // The expected reply is the already-favourited message, so this user's favourite of shop 1
        // exists before the click.
        assertEquals("您已经收藏过该商户", toast());
        page.findViewById(R.id.btn_titlebar_right).performClick();
        assertEquals("分享成功", toast());
    }

    /** Job 5: a long press picks the shop's place; its address comes from the regeo stand-in; save hands it back. */
    @Test
    public void longPressPicksTheShopsPlace() throws Exception {
        deviceAt(30.2600, 120.1565);
        logIn("13800000003", "888888");
        // The shop starts at 0,0, so the position checked at the end can only come from the long
        // press.
        Shop mine = new Shop();
        mine.setId(3L);
        mine.setName("王五小店");
        mine.setLat(0d);
        mine.setLng(0d);
        LocationActivity pick = Robolectric.buildActivity(LocationActivity.class,
                new Intent().putExtra("shop", mine)).setup().visible().get();
        assertEquals("长按地图可以标记您的商铺位置！", toast());
        // Saving before any long press is refused with a prompt.
        pick.findViewById(R.id.btn_titlebar_right).performClick();
        assertEquals("请长按地图选择您的位置！", toast());

        tap(pick.mapView, new LatLng(30.2610, 120.1650), true);
        // The address arrives from a reverse-geocode request after the long press; the 5 s idle
        // then lets delayed work posted meanwhile run before saving.
        idleUntil(() -> "浙江省杭州市上城区湖滨街道湖滨路8号".equals(pick.address));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pick.findViewById(R.id.btn_titlebar_right).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Shop picked = (Shop) shadowOf(pick).getResultIntent().getSerializableExtra("shop");
        assertEquals("浙江省杭州市上城区湖滨街道湖滨路8号", picked.getAddress());
        assertEquals("330102", picked.getAreaCode());
        // The 0.0005° tolerance allows for the tap landing 5 px above the projected point.
        assertEquals(30.2610, picked.getLat(), 0.0005);
        assertEquals(120.1650, picked.getLng(), 0.0005);
    }
}
