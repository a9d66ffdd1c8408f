package com.aliyun.recorder;

import java.util.List;

/**
 * The recorded clips of a VideoRecorder (getConfig): their total duration in ms and their files, in
 * recording order, and the media size.
 */
public interface ClipManager {
    void setWidth(int width);

    void setHeight(int height);

    int getDuration();

    void removeLastClip();

    void clear();

    int getWidth();

    int getHeight();

    List<String> getClipPaths();
}
