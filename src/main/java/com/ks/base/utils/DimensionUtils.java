/*
 * Static aliases that forward every call to DensityUtils, so rounding and the fast-click clock
 * match whichever class a caller uses.
 */
package com.ks.base.utils;

import android.content.Context;

/**
 * The same conversions as {@link DensityUtils}, under the names some callers use.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * Same rounding as DensityUtils.dpToPx, e.g. 2 dp at density 1.5 gives 3.
     */
    public static int dp(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static boolean isFastClick() {
        return DensityUtils.isFastClick();
    }
}
