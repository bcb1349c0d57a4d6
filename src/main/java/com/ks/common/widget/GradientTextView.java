/*
 * Text view that paints its text with a two-colour linear gradient. The start and end colours come
 * from resources when the view is built. On each draw, a shader spanning the view's measured box
 * is set on the text paint before the normal text drawing runs.
 */
package com.ks.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ks.base.R;

public class GradientTextView extends AppCompatTextView {
    public GradientTextView(@NonNull Context context) {
        super(context);
    }

    /**
     * Field initialisers run after the super constructor in every constructor, so getContext is
     * already usable here.
     */
    int startColor = ContextCompat.getColor(getContext(), R.color.base_start_color);   //起始颜色
    int endColor = ContextCompat.getColor(getContext(), R.color.base_end_color);

    public GradientTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient runs diagonally from top-left (0,0) to the bottom-right corner and is
        // rebuilt on every draw, so it follows size changes; CLAMP repeats the end colours past
        // those points.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        getPaint().setShader(mLinearGradient);
        // The shader must be set before super.onDraw, because that call paints the text.
        super.onDraw(canvas);
    }
}
