/*
 * Draws an animated gradient band over the drawable's bounds. setShimmer stores the configuration,
 * sets the blend mode, builds a linear or radial shader sized from the bounds and rebuilds the
 * ValueAnimator. Each animator tick calls invalidateSelf, and draw turns the current animated
 * value into a rotation plus a translation of the shader's local matrix before filling clipRect
 * with the paint. onBoundsChange copies the new bounds into clipRect, rebuilds the shader and
 * starts the animator when autoStart is set, so setShimmer must have run first for anything to
 * move. start and startIfNeeded only run while a Drawable callback is attached.
 */
package com.ks.base.views.shimmer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ShimmerDrawable extends Drawable {

    /**
     * Shared paint: updateShader replaces its shader, setShimmer sets its xfermode, and draw reads
     * both.
     */
    private final Paint paint;
    /**
     * Copy of the current bounds, set in onBoundsChange; draw uses its size to position the
     * gradient and then fills it.
     */
    private final Rect clipRect;
    /**
     * Reset and refilled on every draw, so one instance serves all frames.
     */
    private final Matrix matrix;
    @Nullable
    private BaseShimmer shimmer;
    @Nullable
    private ValueAnimator animator;

    /**
     * A single listener instance, so restartAnimator can attach the same one to each new animator
     * and every tick triggers a redraw.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener =
            animator -> onAnimationUpdate(animator);

    public ShimmerDrawable() {
        paint = new Paint();
        clipRect = new Rect();
        matrix = new Matrix();
        // 开启抗锯齿
        paint.setAntiAlias(true);
    }

    /**
     * 根据闪动框配置生成渐变着色器并设置到画笔上
     */
    private void updateShader() {
        // Shader geometry is computed in template space, whose width and height the shimmer
        // derives from the bounds rather than using them directly.
        final Rect bounds = getBounds();
        final int boundsWidth = bounds.width();
        final int boundsHeight = bounds.height();
        // Without a size nothing can be scaled, so any previous shader stays on the paint; draw
        // skips entirely if none was ever set.
        if (boundsWidth == 0 || boundsHeight == 0) {
            return;
        }
        if (shimmer == null) {
            return;
        }

        // 根据闪动框布局长宽转换模板长宽
        final int width =
                shimmer.getScaledWidth(boundsWidth); // 得到转换后模板的宽度
        final int height =
                shimmer.getScaledHeight(boundsHeight);  // 得到转换后模板的高度

        final Shader shader;
        // 判断闪动框图形
        switch (shimmer.shape) {
            // 径向
            case 1:
                //求出圆心x、y坐标以及半径
                float radius = (float) (Math.max(width,height) / Math.sqrt(2d));
                shader = new RadialGradient(width / 2f,height / 2f,radius,shimmer.colors,shimmer.positions, Shader.TileMode.CLAMP);
                break;
            // 直线
            default:
                boolean vertical;
                // 方向1、3为竖直方向
                if (shimmer.direction == 1
                        || shimmer.direction == 3) {
                    vertical = true;
                } else {
                    vertical = false;
                }
                // The gradient axis starts at the origin and ends at the template's far edge on
                // one axis only, e.g. (0,0)→(width,0) when horizontal; CLAMP extends the edge
                // colours beyond that.
                final int endX = vertical ? 0 : width;
                final int endY = vertical ? height : 0;
                shader =
                        new LinearGradient(
                                0,
                                0,
                                endX,
                                endY,
                                shimmer.colors,
                                shimmer.positions,
                                Shader.TileMode.CLAMP);
                break;
        }
        paint.setShader(shader);
    }

    /**
     * Replaces the animator with one built from the current shimmer while keeping the running
     * state: an animator that was started is started again, and an idle one stays idle. The old
     * animator is cancelled and stripped of listeners first, so it cannot keep invalidating.
     */
    private void restartAnimator() {
        if (shimmer == null) {
            return;
        }
        final boolean started;
        if (animator != null) {
            started = animator.isStarted();
            animator.cancel();
            animator.removeAllUpdateListeners();
        } else {
            started = false;
        }
        // The value runs from 0 to 1 + repeatDelay / duration over duration + repeatDelay
        // milliseconds. For example, 1000 and 200 give 0 to 1.2 over 1200 ms.
        animator = ValueAnimator.ofFloat(0f, 1f + (float) shimmer.repeatDelay / shimmer.duration);
        // 线性插值器
        animator.setInterpolator(new LinearInterpolator());
        // 动画重复模式，有两种：RESTART和REVERSE。RESTART：动画重新从头开始；REVERSE：动画会反向播放。
        // 1.RESTART表示重复时从头播放，执行效果为0.0->1.0， 0.0->1.0..........
        // 这常用于比如循环滚动一个序列帧（就像雪碧图那样的，右移， 从左边重新出现），一直向右移动，从左边重新回到起点。
        // 2.REVERSE 表示反向播放，执行效果为0.0->1.0，1.0->0.0， 0.0->1.0..........
        // 再如匀速移动一个物体从左到右，再从右到左，一直这样。
        animator.setRepeatMode(shimmer.repeatMode);
        // 设置动画启动前的延迟
        animator.setStartDelay(shimmer.startDelay);
        // 设置动画重复的次数
        animator.setRepeatCount(shimmer.repeatCount);
        // 动画从播放到停止的时间长度
        animator.setDuration(shimmer.duration + shimmer.repeatDelay);
        // 更新监听器
        animator.addUpdateListener(animatorUpdateListener);
        if (started) {
            animator.start();
        }
    }

    /**
     * 闪动框是否正在展示动画
     */
    public boolean isAnimating() {
        return animator != null && animator.isStarted();
    }

    /**
     * Starts only when an animator exists, is not already running and the drawable has a callback;
     * otherwise nothing happens.
     */
    public void start() {
        if (animator != null && !isAnimating() && getCallback() != null) {
            animator.start();
        }
    }

    /**
     * 添加闪动框
     */
    public void setShimmer(@Nullable BaseShimmer shimmer) {
        // Order matters: the shader needs the new shimmer's colours and scaling, and
        // restartAnimator reads its timing; invalidateSelf then redraws with both.
        this.shimmer = shimmer;
        if (shimmer != null) {
            // DST_IN keeps what is already drawn only where the gradient has alpha, while SRC_IN
            // paints the gradient colours only where something is already drawn.
            paint.setXfermode(new PorterDuffXfermode(this.shimmer.alphaShimmer ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.SRC_IN));
        }
        updateShader();
        restartAnimator();
        invalidateSelf();
    }

    /**
     * Cancelling leaves the animator in place, so a later start runs it again from its beginning.
     */
    public void stop() {
        if (animator != null && isAnimating()) {
            animator.cancel();
        }
    }

    /**
     * 动画尚未开始时，若闪动框设置了自动开始且已挂载回调，则启动动画。
     * 在onBoundsChange()中调用。
     */
    void startIfNeeded() {
        if (animator != null && !animator.isStarted()) {
            if (shimmer != null && shimmer.autoStart && getCallback() != null) {
                animator.start();
            }
        }
    }

    /**
     * 绘制动画
     */
    @Override
    public void draw(@NonNull Canvas canvas) {

        // Nothing is drawn until a shimmer is set and updateShader has produced a shader from
        // non-empty bounds.
        if (shimmer == null || paint.getShader() == null) {
            return;
        }

        // matrix用于色彩渲染模板
        float dx = 0f;
        float dy = 0f;
        /**
         * tan：正切函数，Math.tan()静态方法，跟java其它的三角函数一样，这里也是弧度，不是角度
         */
        float tilt = (float) Math.tan(Math.toRadians(shimmer.tilt));
        // A tilted band needs extra travel: the slide distance is the size along the motion plus
        // tan(tilt) times the other side. For a 100×50 rect at 20°, tan ≈ 0.364, so slideWidth =
        // 100 + 0.364×50 ≈ 118.2.
        float tiltWidthOffset = tilt * clipRect.width();
        float tiltHeightOffset = tilt * clipRect.height();
        float slideWidth = clipRect.width() + tiltHeightOffset;
        float slideHeight = clipRect.height() + tiltWidthOffset;
        /**
         * 在matrix矩阵中 预留出闪动空间
         */
        float animatedValue = animator != null ? (float) animator.getAnimatedValue() : 0f;

        // Direction 1 moves top to bottom, 2 right to left, 3 bottom to top, and any other value
        // left to right. Each starts one slide distance outside one side and ends the same
        // distance past the opposite side.
        switch (shimmer.direction){
            case 1:
                dy = lerp(-slideHeight, slideHeight, animatedValue);
                break;
            case 2:
                dx = lerp(slideWidth, -slideWidth, animatedValue);
                break;
            case 3:
                dy = lerp(slideHeight, -slideHeight, animatedValue);
                break;
            default:
                dx = lerp(-slideWidth, slideWidth, animatedValue);
                break;
        }

        matrix.reset();
        // The rotation about clipRect's centre is applied first and the slide after it, so the
        // band moves along screen axes rather than along its tilted axis.
        matrix.setRotate(shimmer.tilt, clipRect.width() / 2f , clipRect.height() / 2f);
        matrix.postTranslate(dx, dy);
        paint.getShader().setLocalMatrix(matrix);
        // 将动效在view中画出
        canvas.drawRect(clipRect, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // super stores the bounds so getBounds in updateShader sees the new size; startIfNeeded
        // runs last, after the shader has been rebuilt.
        super.onBoundsChange(bounds);
        clipRect.set(bounds);
        updateShader();
        startIfNeeded();
    }

    /**
     * Linear interpolation without clamping: lerp(-10, 10, 0.25) = -5, and a fraction of 1.2 gives
     * 14.
     */
    private float lerp(float startValue, float endValue, float fraction) {
        return startValue + (endValue - startValue) * fraction;
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    /**
     * 图像透明度
     */
    @Override
    public int getOpacity() {
        // Reports translucent whenever the shimmer clips to children or blends by alpha;
        // otherwise, including when no shimmer is set, it reports opaque.
        return shimmer == null || (!shimmer.clipToChildren && !shimmer.alphaShimmer)
                ? PixelFormat.OPAQUE
                : PixelFormat.TRANSLUCENT;
    }

    @Nullable
    public BaseShimmer getShimmer() {
        return shimmer;
    }

    // Ignored
    @Override
    public void setAlpha(int alpha) {
    }

    // Ignored
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }
}
