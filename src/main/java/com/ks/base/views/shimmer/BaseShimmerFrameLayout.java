/*
 * Lays a ShimmerDrawable over a FrameLayout's children: the drawable's bounds follow the layout's
 * size, it is painted after the children in dispatchDraw, and its invalidations come back through
 * the callback and verifyDrawable. Attaching to a window starts it through startIfNeeded, and
 * detaching stops it, so one layout can be attached and detached repeatedly.
 */
package com.ks.base.views.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are drawn with a ShimmerDrawable sweeping over them; it starts on
 * its own (BaseShimmer.autoStart) once attached.
 */
public class BaseShimmerFrameLayout extends FrameLayout {
    /**
     * One drawable per layout, made with the view and kept for its whole life.
     */
    private final ShimmerDrawable shimmerDrawable = new ShimmerDrawable();

    public BaseShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public BaseShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The band is blended onto the children only, in their own layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // With this view as callback, the drawable's invalidateSelf calls reach this layout;
        // verifyDrawable below must accept the drawable, or those redraw requests are ignored.
        shimmerDrawable.setCallback(this);
        // A fresh BaseShimmer gives the defaults: a linear, left-to-right, endlessly repeating
        // band.
        shimmerDrawable.setShimmer(new BaseShimmer());
    }

    public void startShimmer() {
        shimmerDrawable.start();
    }

    public void stopShimmer() {
        shimmerDrawable.stop();
    }

    public boolean isShimmerStarted() {
        return shimmerDrawable.isAnimating();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds start at 0,0 and match the new size, so the band always spans the whole layout.
        shimmerDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whether the animation starts here is left to the drawable, which decides from
        // BaseShimmer.autoStart.
        shimmerDrawable.startIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the animation from running while off-screen; the next attach
        // goes through startIfNeeded again.
        stopShimmer();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the band lies over every child.
        shimmerDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return super.verifyDrawable(who) || who == shimmerDrawable;
    }
}
