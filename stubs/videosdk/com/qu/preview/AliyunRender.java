// Stand-in for the video SDK's effect renderer (com.qu.preview), a renderer: a plain stand-in that takes
// the pasters, filter, beauty settings and faces (0 = done) and draws nothing.
package com.qu.preview;

public class AliyunRender {
    public void setHandle(long handle) {
    }

    public int addPaster(int resId, String path, long duration) {
        return 0;
    }

    public void deletePaster(int resId) {
    }

    public void setFace(float[] matrix, int resId) {
    }

    public int switchEff(String path) {
        return 0;
    }

    public void setBeautyLevel(int level) {
    }

    public void setBeautyStatus(boolean on) {
    }
}
