/*
 * Converts dp to whole pixels from the context's display metrics, offers dp2px and dip2px as
 * aliases, and forwards fast-click checks to ClickUtil.
 */
package com.ks.base.utils;

import android.content.Context;
import android.util.TypedValue;

import com.syridor.common.ClickUtil;

/**
 * dp to pixel conversion, plus the shared fast-click guard.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel, e.g. 1 dp at density 2.75 gives 3.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density, and Math.round then rounds halves
        // up, so 0.5 px gives 1 and -1.5 px gives -1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * True when called again within a second of the last accepted click (one clock for the whole
     * app, shared with ClickUtil).
     */
    public static boolean isFastClick() {
        return ClickUtil.isFastClick();
    }
}
