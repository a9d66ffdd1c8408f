// Stand-in for the video SDK's settings types (com.aliyun.struct): the recorded video's size, and whether
// the recorder may round it down to a multiple of 16.
package com.aliyun.struct.recorder;

public class MediaInfo {
    private int videoWidth;
    private int videoHeight;
    private boolean hwAutoSize;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public boolean isHWAutoSize() {
        return hwAutoSize;
    }

    public void setHWAutoSize(boolean hwAutoSize) {
        this.hwAutoSize = hwAutoSize;
    }
}
