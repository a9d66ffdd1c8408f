// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Marker.
// Here: a marker on the map it was added to (its Owner); the map draws it, hit-tests taps on it
// and shows its info window.
package com.amap.api.maps.model;

public final class Marker {

    /** The map that holds the marker. */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Owner owner;
    private Object object;
    private String title;
    private boolean clickable = true;

    public Marker(MarkerOptions options, Owner owner) {
        this.options = options;
        this.owner = owner;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
