/*
 * Holds a mutable width and height pair, both set by the constructor.
 */
package com.telrizo.smt.video.camera;

public class RecordingSize {
    public int width;
    public int height;

    public RecordingSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
