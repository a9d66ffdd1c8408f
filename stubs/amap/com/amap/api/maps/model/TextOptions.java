// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.TextOptions.
// Here: a text label the map draws at a position.
package com.amap.api.maps.model;

public final class TextOptions {
    private String text;
    private int fontSize = 20;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public LatLng getPosition() {
        return position;
    }
}
