/*
 * Draws a ring whose stroke is a tenth of the view width: a light grey full circle, then a
 * gradient arc from the top, running clockwise over percent of 360 degrees. setPercent clamps the
 * value and redraws, and onDraw builds the gradient anew on every draw.
 */
package com.ks.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ks.base.R;

/**
 * Download ring of ProgressDialog: a grey track with a start-to-end colour arc for the percent.
 */
public class BaseColorfulRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public BaseColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public BaseColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 0 to 100. */
    public void setPercent(int percent) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with width only; insetting the oval by one full stroke leaves half a
        // stroke of margin, e.g. width 200 gives stroke 20 and an oval from 20 to 180.
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setShader(null);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        SweepGradient gradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f,
                ContextCompat.getColor(getContext(), R.color.base_start_color),
                ContextCompat.getColor(getContext(), R.color.base_end_color));
        Matrix matrix = new Matrix();
        // A SweepGradient starts at 3 o'clock; rotating it -90 degrees about the centre moves the
        // start colour to 12 o'clock, matching the arc's -90 start angle.
        matrix.setRotate(-90, getWidth() / 2f, getHeight() / 2f);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        // The sweep is 3.6 degrees per percent, e.g. 25 gives 90 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
    }
}
