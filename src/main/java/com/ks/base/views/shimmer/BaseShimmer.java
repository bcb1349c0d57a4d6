/*
 * Shimmer settings as public, directly writable fields with defaults, which ShimmerDrawable reads;
 * the two helpers scale a view's size by the width and height ratios.
 */
package com.ks.base.views.shimmer;

import android.animation.ValueAnimator;
import android.graphics.Color;

/**
 * What ShimmerDrawable draws: a band of colors swept across the view. shape 0 is linear and 1 is
 * radial; direction 0-3 is left-to-right, top-to-bottom, right-to-left, bottom-to-top. The
 * defaults are a white band over an opaque view, once a second, tilted 20 degrees.
 */
public class BaseShimmer {
    public int shape = 0;
    public int direction = 0;
    /**
     * Colour stops of the band, paired index by index with the offsets in positions, so both
     * arrays keep the same length.
     */
    public int[] colors = {0x4cFFFFFF, Color.WHITE, Color.WHITE, 0x4cFFFFFF};
    public float[] positions = {0f, 0.45f, 0.55f, 1f};
    public float tilt = 20f;
    public float widthRatio = 1f;
    public float heightRatio = 1f;
    public long duration = 1000L;
    public long repeatDelay = 0L;
    public long startDelay = 0L;
    /**
     * By default the sweep restarts from the first edge and repeats without end.
     */
    public int repeatMode = ValueAnimator.RESTART;
    public int repeatCount = ValueAnimator.INFINITE;
    public boolean alphaShimmer = false;
    public boolean autoStart = true;
    public boolean clipToChildren = true;

    public int getScaledWidth(int width) {
        // Math.round of a float gives an int; for example, widthRatio 1.5 and width 101 give
        // 151.5, which rounds to 152, and ratio 1 returns the width unchanged.
        return Math.round(widthRatio * width);
    }

    public int getScaledHeight(int height) {
        return Math.round(heightRatio * height);
    }
}
