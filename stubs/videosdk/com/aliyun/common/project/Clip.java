// Stand-in for the video SDK's project model (com.aliyun.common.project): one recorded clip.
package com.aliyun.common.project;

public class Clip {
    private String path;
    private int gop;
    private int quality;
    private long endTime;
    private int mediaWidth;
    private int mediaHeight;
    private int rotation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getGop() {
        return gop;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** The clip's end in its own time line (ms): its length, since a clip starts at 0. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDurationMilli() {
        return endTime;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
