// Stand-in for the video SDK's effect types (com.aliyun.struct): a paster (sticker) and how long it shows.
package com.aliyun.struct.effect;

public class EffectPaster extends EffectBase {
    public long duration;

    public EffectPaster(String path) {
        super(path);
    }
}
