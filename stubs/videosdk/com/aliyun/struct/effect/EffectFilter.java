// Stand-in for the video SDK's effect types (com.aliyun.struct): a colour filter.
package com.aliyun.struct.effect;

public class EffectFilter extends EffectBase {
    public EffectFilter(String path) {
        super(path);
    }
}
