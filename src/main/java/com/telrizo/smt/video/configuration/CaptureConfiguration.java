/*
 * Immutable recording settings built from a predefined resolution and quality plus duration and
 * size limits, passed between components as a Parcelable. The constructor derives the bit rate
 * once, and the getters convert the limits from seconds and megabytes into milliseconds and bytes.
 * The parcel holds six ints, and the private Parcel constructor must read them in the order
 * writeToParcel writes them.
 */
package com.telrizo.smt.video.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureResolution;

/**
 * What VideoCaptureActivity records: frame size, bit rate, the limits (seconds, megabytes) and
 * whether the elapsed time is shown. Passed to it as an intent extra.
 */
public class CaptureConfiguration implements Parcelable {

    private final int videoWidth;
    private final int videoHeight;
    private final int bitrate;
    private final int maxDurationSecs;
    private final int maxFilesizeMb;
    private final boolean showTimer;

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality, int maxDurationSecs,
                                int maxFilesizeMb, boolean showTimer) {
        this.videoWidth = resolution.width;
        this.videoHeight = resolution.height;
        // Pixel count times the quality factor, truncated to int: 1920 * 1080 * 3 (1080p HIGH) =
        // 6220800 bit/s.
        this.bitrate = (int) (resolution.width * resolution.height * quality.bitrateFactor);
        this.maxDurationSecs = maxDurationSecs;
        this.maxFilesizeMb = maxFilesizeMb;
        this.showTimer = showTimer;
    }

    private CaptureConfiguration(Parcel in) {
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        bitrate = in.readInt();
        maxDurationSecs = in.readInt();
        maxFilesizeMb = in.readInt();
        // The boolean travels as 1 or 0.
        showTimer = in.readInt() != 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoBitrate() {
        return bitrate;
    }

    /** In milliseconds, as MediaRecorder.setMaxDuration takes it. */
    public int getMaxCaptureDuration() {
        // For example, a limit of 30 gives 30000.
        return maxDurationSecs * 1000;
    }

    /** In bytes, as MediaRecorder.setMaxFileSize takes it. */
    public long getMaxCaptureFileSize() {
        // The long literals make the product long, so 2048 MB gives 2147483648 without int
        // overflow.
        return maxFilesizeMb * 1024L * 1024L;
    }

    public boolean getShowTimer() {
        return showTimer;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitrate);
        dest.writeInt(maxDurationSecs);
        dest.writeInt(maxFilesizeMb);
        dest.writeInt(showTimer ? 1 : 0);
    }

    /**
     * Android rebuilds instances from a parcel through this field, and Parcelable requires its
     * name and static type.
     */
    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(in);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
