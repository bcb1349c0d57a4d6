/*
 * Clips a BlurView's drawing to a rounded rectangle whose corner radius is half the measured
 * width. onSizeChanged rebuilds the shared clipPath for each new size, and dispatchDraw applies
 * that path around the superclass drawing.
 */
package com.ks.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import eightbitlab.com.blurview.BlurView;

/**
 * 圆角模糊视图
 * 继承自BlurView，实现圆角裁剪效果
 */
public class RoundedBlurView extends BlurView {

    private Path clipPath = new Path();

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public RoundedBlurView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public RoundedBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    属性集
     * @param defStyle 默认样式
     */
    public RoundedBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from affecting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // 每次dispatchDraw结束时，保存的图形栈必须是和开始时一致的
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 圆角大小为宽度的一半
        float r = getMeasuredWidth() / 2;
        clipPath.reset();
        final RectF rect = new RectF();
        rect.set(0f, 0f, w, h);
        clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
        clipPath.close();
    }

}
