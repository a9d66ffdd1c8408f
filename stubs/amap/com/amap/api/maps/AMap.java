// Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMap.
// Here: the map's state without map tiles: markers, text labels, the camera (target + zoom) and
// the listeners. moveCamera calls onCameraChange and onCameraChangeFinish at once. With
// my-location on, the LocationSource is activated and its fixes become the my-location point
// (LOCATION_TYPE_LOCATE centres the camera on the first fix, LOCATION_TYPE_MAP_FOLLOW on each).
// The MapView draws the markers and turns taps, long presses and drags into the listener calls.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<TextOptions> texts = new ArrayList<>();
    /** Until the app moves it, the camera shows the centre of Beijing at city zoom. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private final UiSettings uiSettings = new UiSettings();
    private boolean mapText = true;
    private boolean buildings = true;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;
    InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    Location myLocation;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            view.hideInfoWindow(marker);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            view.showInfoWindow(marker);
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            if (myLocationType == LOCATION_TYPE_MAP_FOLLOW || (myLocationType == LOCATION_TYPE_LOCATE && first)) {
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public void showMapText(boolean show) {
        mapText = show;
    }

    public void showBuildings(boolean show) {
        buildings = show;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else {
            deactivateLocation();
            myLocation = null;
            view.invalidate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, MIN_ZOOM, MAX_ZOOM), true);
    }

    /** Moves the camera; a drag in progress reports only onCameraChange until it ends. */
    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        view.cameraMoved();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    CameraPosition camera() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void addText(TextOptions options) {
        texts.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        texts.clear();
        view.hideInfoWindow(null);
        view.invalidate();
    }

    /** The map view was resumed: my-location starts again if it is on. */
    void activateLocation() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        }
    }

    /** The map view was paused or destroyed, or my-location was turned off. */
    void deactivateLocation() {
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }
}
