package com.telrizo.smt.video.configuration;

/**
 * The recording sizes and qualities a capture can ask for.
 */
public class PredefinedCaptureConfigurations {

    /**
     * Landscape frame size in pixels.
     */
    public enum CaptureResolution {
        RES_1080P(1920, 1080), RES_720P(1280, 720), RES_480P(720, 480);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The video bit rate is the frame's pixel count times this factor (bits per pixel per second),
     * e.g. 720p MEDIUM: 1280 * 720 * 2 = 1843200 bit/s.
     */
    public enum CaptureQuality {
        HIGH(3f), MEDIUM(2f), LOW(1f);

        public final float bitrateFactor;

        CaptureQuality(float bitrateFactor) {
            this.bitrateFactor = bitrateFactor;
        }
    }
}
