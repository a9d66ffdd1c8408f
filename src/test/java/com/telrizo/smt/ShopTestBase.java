/*
 * Shared helpers for the Robolectric shop tests. They set the device's last known GPS fix and
 * location permissions, route the shadow media player to the test server, find shown dialog
 * fragments, and simulate taps on the map at a geographic point. They also read back toasts and
 * started activities. Several helpers wait with idleUntil for server replies before returning, so
 * callers can assert right after. They work through Robolectric's static shadows, so a setting
 * such as the media info provider stays in effect for the rest of the test.
 */
package com.telrizo.smt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers of the home, map and shop tests: the device's location, dialogs, map taps, toasts, the video player. */
abstract class ShopTestBase extends ServerTestBase {

    /** The device is at the point, with the location permission granted. */
    static void deviceAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted so a check for either passes; the fix,
        // stamped with the current time, becomes the GPS provider's last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The player plays a URL only when the stand-in server serves it (a 2 s video). */
    static void playerFetchesFromServer() {
        // The provider is asked once per data source. It reads the source's private dataSource
        // field by reflection and makes a real HTTP request. A 200 yields media info of 2000 ms;
        // any other code or any exception yields null, so only URLs the server serves get media
        // info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL((String) ReflectionHelpers.getField(source, "dataSource")).openConnection();
                return c.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) throws InterruptedException {
        // Waits until a shown dialog of the type exists, then looks it up again to return it,
        // since the lambda cannot hand it out.
        idleUntil(() -> find(a, type) != null);
        return find(a, type);
    }

    private static <T> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments of the type whose Dialog is still null are skipped, so a dialog fragment
            // that is added but not yet showing is not returned.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) return type.cast(f);
        }
        return null;
    }

    static void click(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
    }

    /** Taps the map at a point, or long-presses it. */
    static void tap(MapView map, LatLng at, boolean longPress) {
        // The point becomes screen pixels through the map's current projection, so the result
        // follows the camera's position and zoom.
        Point p = map.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        // Between down and up, the main looper's clock moves 1000 ms for a long press, past the
        // platform's usual long-press timeout, or 50 ms for a plain tap; the up event takes its
        // time from the advanced clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(longPress ? 1000 : 50));
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that the activity started, waiting for the server's reply that starts it. */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        // The one-slot array lets the lambda hand back its result. The loop drains started intents
        // that have no component and stops at the first that names an activity, or at null.
        idleUntil(() -> {
            do i[0] = shadowOf(a).getNextStartedActivity(); // (permission requests skipped)
            while (i[0] != null && i[0].getComponent() == null);
            return i[0] != null;
        });
        return i[0];
    }

    static String target(Intent i) {
        // Keeps only the simple class name: the greedy .*\\. strips everything through the last
        // dot, so com.telrizo.smt.VideoActivity becomes VideoActivity; a null intent gives null.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
