// Stand-in for the video SDK's media parser (com.duanqu.transcode), a native engine: a plain stand-in.
// No demuxer is here, so it knows no value of a file (codec names, duration): each is null.
package com.duanqu.transcode;

public class NativeParser {
    private String path;

    public void init(String path) {
        this.path = path;
    }

    /** A value of the file (1 video codec, 3 duration, 16 audio codec): none here. */
    public String getValue(int key) {
        return null;
    }

    public void release() {
        path = null;
    }

    public void dispose() {
        release();
    }
}
