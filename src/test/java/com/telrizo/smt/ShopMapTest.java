/*
 * Drives the map screen against the seeded server data, with the device placed and a user logged
 * in before each activity is built. Choosing a type in the all-types grid opens the map already
 * filtered to it. The map shows nearby shops as markers with type icons, and a search or a type
 * panel narrows them. Tapping a marker opens a panel whose buttons start the chat or video
 * screens. Each test waits for server replies to turn into markers, then compares the shop names
 * that the markers carry.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A screen wide enough for both seeded shops at the map's zoom 15. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ShopMapTest extends ShopTestBase {

    /** Job 2: all types; a type opens the map with that type's shops only. */
    @Test
    public void aTypeOpensTheMapFilteredByIt() throws Exception {
        deviceAt(30.2600, 120.1565);
        logIn("13800000002", "abc123");
        AllTypeActivity all = Robolectric.buildActivity(AllTypeActivity.class).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.gridView);
        // The grid fills from a server reply, so the click waits until all four types are listed;
        // clicking earlier would hit an empty adapter.
        idleUntil(() -> grid.getAdapter().getCount() == 4);
        // Position 1 is the second type; the intent the grid starts carries it as the serializable
        // "menu" extra checked below.
        grid.performItemClick(null, 1, 1);
        Intent toMap = next(all);
        assertEquals("丽人", ((ShopType) toMap.getSerializableExtra("menu")).getName());
        // The grid's intent is passed on unchanged, so the map starts with the chosen type
        // applied; visible() attaches the window, giving the map view a size.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().visible().get();
        idleUntil(() -> !map.markerList.isEmpty());
        assertEquals("[湖滨美发]", names(map));

        // a subtype without shops here clears the markers
        map.menubtn.performClick();
        // menubtn opened the panel that gridView shows; the wait is for markerList to become
        // empty, not merely to change.
        map.gridView.performItemClick(null, 2, 2);
        idleUntil(map.markerList::isEmpty);
        assertEquals("[]", names(map));
    }

    /** Job 3: the shops near the device as markers with their type icons; search; a marker's panel, chat, video. */
    @Test
    public void mapShowsNearbyShopsAndAMarkersPanel() throws Exception {
        deviceAt(30.2600, 120.1565);
        logIn("13800000002", "abc123");
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class).setup().visible();
        MapActivity map = screen.get();
        // The wait covers both the two markers and the five type icons, so the asserts below never
        // run before either is filled.
        idleUntil(() -> map.markerList.size() == 2 && map.iconMap.size() == 5);
        assertEquals(5, map.iconMap.size());
        assertEquals("[西湖茶馆, 湖滨美发]", names(map));

        // The search fires through the editor's send action after the text is set; the wait then
        // expects a single marker.
        map.search.setText("茶馆");
        map.search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> map.markerList.size() == 1);
        assertEquals("[西湖茶馆]", names(map));

        // tap() projects this point to screen pixels, so where it lands depends on the map's
        // current camera.
        tap(map.mapView, new LatLng(30.2590, 120.1480), false);
        assertEquals(View.VISIBLE, map.findViewById(R.id.detail_layout).getVisibility());
        assertEquals("西湖茶馆", ((TextView) map.findViewById(R.id.name)).getText());
        assertEquals("美食", ((TextView) map.findViewById(R.id.type)).getText());
        String metres = ((TextView) map.findViewById(R.id.jili)).getText().toString();
        int m = Integer.parseInt(metres.replace("米", ""));
        // The device at (30.2600, 120.1565) is about 822 m from the tap point: 0.0085° of
        // longitude at latitude 30.26 is about 816 m, and 0.001° of latitude about 111 m; the
        // 800–850 window allows for the shop's stored position differing from the tap point.
        assertTrue(metres, m > 800 && m < 850);
        assertEquals(4.5f, ((RatingBar) map.findViewById(R.id.score)).getRating(), 0.01);

        // send starts the chat with the shop owner's user id; clicking the panel itself then
        // starts VideoActivity carrying the same Shop.
        map.findViewById(R.id.send).performClick();
        assertEquals("13800000001", next(map).getStringExtra("userId"));
        map.findViewById(R.id.detail_layout).performClick();
        Intent video = next(map);
        assertEquals("VideoActivity", target(video));
        assertEquals("西湖茶馆", ((Shop) video.getSerializableExtra("shop")).getName());

        // the type panel: a root type filters the shops
        map.search.setText("");
        // With the search text cleared just above, the type picked at position 1 alone decides
        // which shops remain.
        map.menubtn.performClick();
        map.gridView.performItemClick(null, 1, 1);
        idleUntil(() -> "[湖滨美发]".equals(names(map)));
        assertEquals("[湖滨美发]", names(map));

        // the panel tapped just before leaving: its reply opens nothing
        tap(map.mapView, new LatLng(30.2610, 120.1650), false);
        // The panel's click goes out as a server request whose reply comes back only after the
        // screen is gone.
        map.findViewById(R.id.detail_layout).performClick();
        // The activity is destroyed before that reply is handled; the real-time sleep lets the
        // reply arrive, idling the main looper runs whatever it posted, and no activity may start.
        screen.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** A seeded video shop, of the personal services, in view is marked like the others. */
    @Test
    public void aVideoShopInViewIsMarked() throws Exception {
        deviceAt(30.2750, 120.1300);
        logIn("13800000002", "abc123");
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().visible().get();
        idleUntil(() -> !map.markerList.isEmpty());
        assertTrue(names(map), names(map).contains("陈记面馆"));
    }

    /**
     * Lists the names of the Shop objects attached to the markers, in markerList order, as
     * List.toString formats them, e.g. "[a, b]"; an empty map gives "[]".
     */
    private static String names(MapActivity map) {
        List<String> names = new ArrayList<>();
        for (Marker m : map.markerList) names.add(((Shop) m.getObject()).getName());
        return names.toString();
    }
}
