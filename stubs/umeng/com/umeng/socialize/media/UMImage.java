// Stand-in for the Umeng social SDK's UMImage: an image (here a drawable resource) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "image #" + resId;
    }
}
