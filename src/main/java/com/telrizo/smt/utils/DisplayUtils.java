/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.telrizo.smt.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
