/*
 * Geometry helper that reduces a rectangle to a centred square.
 */
package util;

import android.graphics.Rect;

public class RectUtils {
    public RectUtils() {
    }

    // Builds a square whose side is the shorter dimension, centred along the longer one.
    public static Rect toSquare(Rect oldRect) {
        // Only the width and height are used, so the result is placed relative to 0,0 rather than
        // to oldRect.left and top.
        int width = oldRect.right - oldRect.left;
        int height = oldRect.bottom - oldRect.top;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int left;
        int right;
        int loff;
        int bottom;
        // Example: 200 by 100 gives left 50, top 0, right 150, bottom 100. 100 by 200 gives 0, 50,
        // 100, 150.
        if (width > height) {
            left = halfWidth - halfHeight;
            right = halfWidth + halfHeight;
            bottom = halfHeight * 2;
            loff = 0;
        } else {
            left = 0;
            right = halfWidth * 2;
            bottom = halfHeight + halfWidth;
            loff = halfHeight - halfWidth;
        }

        return new Rect(left, loff, right, bottom);
    }
}
