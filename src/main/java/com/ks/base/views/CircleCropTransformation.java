/*
 * Glide bitmap transformation that cuts the middle of an image into a circle, optionally outlined
 * with a coloured ring. transform ignores the requested output size and delegates to cropCircle.
 * cropCircle takes a centred square, paints it through a clamped shader as a circle onto a bitmap
 * from Glide's pool, then strokes the border when a border paint exists.
 */
package com.ks.base.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {
    private float borderWidth;
    private Paint borderPaint;

    /**
     * Leaves borderWidth at 0 and borderPaint null, so no ring is drawn.
     */
    public CircleCropTransformation() {
    }

    /**
     * The width arrives in dp and is converted to pixels, then truncated, so 2dp at density 3
     * becomes 6 pixels; the stroke paint uses that width.
     */
    public CircleCropTransformation(float borderWidth, int borderColor) {
        // dp换成px
        this.borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderWidth, Resources.getSystem().getDisplayMetrics());
        this.borderPaint = new Paint();
        this.borderPaint.setDither(true);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return this.cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // The side shrinks by half the border width: a 200x300 source with a 4px border gives
            // size 198, x 1 and y 51.
            int size = (int)((float)Math.min(source.getWidth(), source.getHeight()) - this.borderWidth / 2.0F);
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = (float)size / 2.0F;
            canvas.drawCircle(r, r, r, paint);
            if (this.borderPaint != null) {
                // Inset by half the stroke so that the ring, which is centred on its path, stays
                // inside the bitmap.
                canvas.drawCircle(r, r, r - this.borderWidth / 2.0F, this.borderPaint);
            }

            return result;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
