// Stand-in for the AMap 3D map SDK class com.amap.api.maps.MapView.
// Here: a plain FrameLayout that owns the AMap object. It draws no map tiles: a flat background,
// the text labels, the markers' bitmaps (anchored bottom-centre) and the my-location dot. A tap
// on a marker calls the marker click listener (shows its info window when that returns false), a
// tap elsewhere the map click listener, a long press the map long-click listener, and a drag pans
// the camera (onCameraChangeFinish when the finger lifts). The info window view is added as a
// child above its marker. The lifecycle calls save/restore the camera and pause/resume
// my-location.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.TextOptions;

public class MapView extends FrameLayout {
    private static final String KEY_TARGET = "com.amap.api.maps.camera.target";
    private static final String KEY_ZOOM = "com.amap.api.maps.camera.zoom";

    private final AMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoMarker;
    private View infoWindow;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        // This detector handles only tap, long press and one-finger pan. There is no pinch,
        // double-tap or rotate gesture, so in this stub the zoom changes only through camera
        // calls, unlike AMap, which zooms on pinch and double tap.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null) {
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                        showInfoWindow(marker);
                    }
                } else {
                    hideInfoWindow(null);
                    if (map.mapClickListener != null) {
                        map.mapClickListener.onMapClick(latLngAt(e));
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(latLngAt(e));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                LatLng target = map.getProjection().fromScreenLocation(new Point((int) (getWidth() / 2 + dx), (int) (getHeight() / 2 + dy)));
                map.setCamera(new CameraPosition(target, map.camera().zoom), false);
                return true;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TARGET)) {
            map.setCamera(new CameraPosition((LatLng) savedInstanceState.getParcelable(KEY_TARGET), savedInstanceState.getFloat(KEY_ZOOM)), true);
        }
    }

    public void onResume() {
        map.activateLocation();
    }

    public void onPause() {
        map.deactivateLocation();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_TARGET, map.camera().target);
        outState.putFloat(KEY_ZOOM, map.camera().zoom);
    }

    public void onDestroy() {
        map.deactivateLocation();
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.setCamera(map.camera(), true);
        }
        return true;
    }

    private LatLng latLngAt(MotionEvent e) {
        return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
    }

    /** The topmost visible, clickable marker whose bitmap covers the point. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            if (!m.isClickable() || !m.getOptions().isVisible()) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap b = m.getOptions().getIcon() != null ? m.getOptions().getIcon().getBitmap() : null;
            int w = b != null ? b.getWidth() : 20;
            int h = b != null ? b.getHeight() : 20;
            if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) return m;
        }
        return null;
    }

    void showInfoWindow(Marker marker) {
        View v = null;
        if (map.infoWindowAdapter != null) {
            v = map.infoWindowAdapter.getInfoWindow(marker);
            if (v == null) v = map.infoWindowAdapter.getInfoContents(marker);
        }
        // Without an adapter, or when both adapter methods return null, this stub shows nothing.
        // AMap instead shows its default info window with the marker's title.
        hideInfoWindow(null);
        if (v == null) return;
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        infoMarker = marker;
        infoWindow = v;
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** Hides the info window (of the given marker only, unless null). */
    void hideInfoWindow(Marker marker) {
        if (infoWindow != null && (marker == null || marker == infoMarker)) {
            removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    void cameraMoved() {
        placeInfoWindow();
        invalidate();
    }

    /** Puts the info window centred above its marker's bitmap. */
    private void placeInfoWindow() {
        if (infoWindow == null) return;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        infoWindow.measure(unspecified, unspecified);
        Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
        Bitmap b = infoMarker.getOptions().getIcon() != null ? infoMarker.getOptions().getIcon().getBitmap() : null;
        infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(p.y - (b != null ? b.getHeight() : 0) - infoWindow.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setColor(Color.DKGRAY);
        for (TextOptions t : map.texts) {
            Point p = projection.toScreenLocation(t.getPosition());
            paint.setTextSize(t.getFontSize());
            canvas.drawText(t.getText() == null ? "" : t.getText(), p.x, p.y, paint);
        }
        for (Marker m : map.markers) {
            Bitmap b = m.getOptions().getIcon() != null ? m.getOptions().getIcon().getBitmap() : null;
            // A marker without an icon is skipped here, though markerAt still hit-tests it as a 20
            // by 20 box. AMap draws its default pin for such a marker.
            if (b == null || !m.getOptions().isVisible()) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
        }
        Location my = map.myLocation;
        if (my != null) {
            Point p = projection.toScreenLocation(new LatLng(my.getLatitude(), my.getLongitude()));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }
}
