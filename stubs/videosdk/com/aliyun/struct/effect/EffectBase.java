// Stand-in for the video SDK's effect types (com.aliyun.struct): an effect read from a resource folder,
// with an id of its own that the renderer knows it by.
package com.aliyun.struct.effect;

import java.util.concurrent.atomic.AtomicInteger;

public class EffectBase {
    private static final AtomicInteger ids = new AtomicInteger();
    private final int resId = ids.incrementAndGet();
    private final String path;

    public EffectBase(String path) {
        this.path = path;
    }

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }
}
