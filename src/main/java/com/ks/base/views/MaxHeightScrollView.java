/*
 * ScrollView whose measured height is capped, read from a styleable attribute with a 370dp
 * default; the cap is applied by replacing the height spec in onMeasure.
 */
package com.ks.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ks.base.R;
import com.ks.base.utils.DimensionUtils;

/**
 * 可设置最大高度的ScrollView
 */
public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseMaxHeightScrollView);
        // 默认最大高度为370dp
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.BaseMaxHeightScrollView_base_sv_max_height, DimensionUtils.dpToPx(context, 370f));
        // Recycled after reading, as TypedArray requires.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded and replaced with AT_MOST maxHeight, so short
        // content wraps and taller content scrolls within maxHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
