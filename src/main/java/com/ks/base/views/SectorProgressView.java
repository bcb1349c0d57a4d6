/*
 * Pie-style progress view that draws a full background disc and, inset by fgPadding, a foreground
 * wedge whose sweep is 3.6 degrees per percent. Attributes are read once in the constructor and
 * the paints are built from them. The drawing rectangles are computed in onSizeChanged from the
 * view size minus padding. The start angle is stored shifted by 270 so that a public angle of 0
 * points to 12 o'clock, and startAnimation spins the wedge by animating that angle through the
 * startAngle property accessors.
 */
package com.ks.base.views;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ks.base.R;

/**
 * 扇形进度条
 */
public class SectorProgressView extends View {

    /**
     * Held for dpToPx, which runs in the constructor, so it must be assigned before the attributes
     * are read.
     */
    private Context context;
    // 背景颜色
    private int bgColor;
    // 前景颜色
    private int fgColor;
    // 百分比
    private float percent;
    // 开始角度
    private float startAngle;
    // 前景相对背景的内边距
    private final float fgPadding;
    private Paint bgPaint;
    private Paint fgPaint;
    private RectF bgRect;
    private RectF progressRect;

    private ObjectAnimator spinAnimator;
    /**
     * Rounds to the nearest pixel: 3dp at density 2.75 is 8.25 + 0.5, truncated to 8.
     */
    private int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseSectorProgressView, 0, 0);

        try {

            bgColor = a.getColor(R.styleable.BaseSectorProgressView_base_bgColor, 0xffe5e5e5);
            fgColor = a.getColor(R.styleable.BaseSectorProgressView_base_fgColor, 0xffff765c);
            // Read as a 0 to 100 value: onDraw turns 25 into a 90 degree sweep.
            percent = a.getFloat(R.styleable.BaseSectorProgressView_base_percent, 0.0f);
            // 默认从12：00方向开始
            startAngle = 270 + a.getFloat(R.styleable.BaseSectorProgressView_base_startAngle, 0f);
            // 默认3dp
            fgPadding = a.getDimension(R.styleable.BaseSectorProgressView_base_fgPadding, dpToPx(3));
        } finally {
            a.recycle();
        }

        initPaints();
    }

    private void invalidateAll(){
        invalidate();
        requestLayout();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);

        fgPaint = new Paint();
        fgPaint.setColor(fgColor);
        fgPaint.setAntiAlias(true);
    }
    public void stopAnimation() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bgRect and progressRect exist only after onSizeChanged, so drawing relies on a size
        // having been assigned first.
        canvas.drawArc(bgRect, 0, 360, true, bgPaint);
        // The sweep is 3.6 times percent, drawn clockwise from startAngle; a value of 100 closes
        // the full circle.
        canvas.drawArc(progressRect, startAngle, 3.6f * percent, true, fgPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xPad = (float) (getPaddingLeft() + getPaddingRight());
        float yPad = (float) (getPaddingBottom() + getPaddingTop());

        float areaWidth = w - xPad;
        float areaHeight = h - yPad;

        bgRect = new RectF(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingLeft() + areaWidth,
                getPaddingTop() + areaHeight
        );

        // Inset on every side by fgPadding: a 100 by 100 area with an 8px fgPadding gives an 84 by
        // 84 wedge rectangle.
        progressRect = new RectF(
                getPaddingLeft() + fgPadding,
                getPaddingTop() + fgPadding,
                getPaddingLeft() + areaWidth - fgPadding,
                getPaddingTop() + areaHeight - fgPadding
        );
    }

    /**
     * Animates the startAngle property through getStartAngle and setStartAngle, from the current
     * public angle to one full turn later, restarting without end. getStartAngle removes the 270
     * shift so that setStartAngle does not apply it twice. A null interpolator keeps the
     * animator's default.
     */
    public void startAnimation(int duration, TimeInterpolator timeInterpolator){
        //旋转
        spinAnimator = ObjectAnimator.ofFloat(this, "startAngle", getStartAngle(),getStartAngle() + 360);
        if(timeInterpolator != null){
            spinAnimator.setInterpolator(timeInterpolator);
        }
        spinAnimator.setDuration(duration);
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        spinAnimator.setRepeatMode(ObjectAnimator.RESTART);
        spinAnimator.start();
    }
    public int getBgColor() {
        return bgColor;
    }

    public int getFgColor() {
        return fgColor;
    }

    public float getPercent() {
        return percent;
    }

    public float getStartAngle() {
        // Undoes the stored 270 shift, returning the angle relative to 12 o'clock.
        return startAngle - 270;
    }

    public void setBgColor(int color) {
        bgColor = color;
        bgPaint.setColor(bgColor);
        invalidateAll();
    }

    public void setFgColor(int color) {
        fgColor = color;
        fgPaint.setColor(fgColor);
        invalidateAll();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
        requestLayout();
    }

    public void setStartAngle(float startAngle) {
        // The argument is relative to 12 o'clock; 270 is added to store it.
        this.startAngle = 270+startAngle;
        invalidate();
        requestLayout();
    }

    public void startDefaultAnimation(){
        startAnimation(800, new AccelerateDecelerateInterpolator());
    }
}
