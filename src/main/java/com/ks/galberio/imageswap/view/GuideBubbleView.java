/*
 * Draws a text bubble with an arrow and lays it over the activity's content area at a given
 * vertical position. The constructors inflate the layout into the view itself and measure it once
 * to learn its natural height. show uses that height both to size the bubble and to offset it
 * above the target point. setGuideType picks the arrow direction and stores the type that decides
 * show's gravity and margins, so it is called before show. dismiss removes the view from the same
 * content container that show added it to.
 */
package com.ks.galberio.imageswap.view;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ks.base.utils.DimensionUtils;
import com.ks.base.views.bubble.BaseBubbleLayout;
import com.ks.base.views.bubble.BubbleDirection;
import com.ks.galberio.R;

/**
 * 气泡引导
 */
public class GuideBubbleView extends FrameLayout {
    private BaseBubbleLayout bubbleLayout;
    private TextView contentText;
    private int guideHeight;
    /**
     * 引导的气泡位置
     */
    private int guideType = TYPE_BOTTOM_CENTER;
    private AnimatorSet animatorSet;

    public GuideBubbleView(Context context) {
        super(context);
        initViews();
    }

    public GuideBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GuideBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Inflated with this view as the root, so the layout's views become children of this
        // FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_view_guide, this);
        // Measured with unconstrained specs, so guideHeight is the height the content asks for
        // before any parent limits it; show later forces exactly this height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        guideHeight = view.getMeasuredHeight();
        contentText = view.findViewById(R.id.guide_content);
        bubbleLayout = view.findViewById(R.id.guide_layout);
    }

    /**
     * 取消动画并将动画引用置空
     */
    private void cancelAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * guideTop is a y position in the content view's coordinates. Nothing happens for an empty
     * name, a non-Activity context or a window without a content view. The view must not already
     * be attached, because addView rejects a child that already has a parent, so dismiss comes
     * before a second show.
     */
    public void show(int guideTop, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Window window = ((Activity) getContext()).getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        View targetView = decorView.findViewById(android.R.id.content);
        if (targetView == null || !(decorView instanceof ViewGroup)) {
            return;
        }
        contentText.setText(name);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom types put the bubble's bottom edge at guideTop: with guideTop 600 and guideHeight
        // 120 the top margin is 480. The top-right type puts its top edge at guideTop instead.
        // Right-aligned types also inset from the right edge and move the arrow to match, and any
        // other type leaves the params at their defaults.
        if (guideType == TYPE_BOTTOM_CENTER) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = guideTop - guideHeight;
        } else if (guideType == TYPE_TOP_RIGHT) {
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = DimensionUtils.dpToPx(getContext(), 18f);
            bubbleLayout.setArrowOffset(DimensionUtils.dpToPx(getContext(), 28f));
            lp.topMargin = guideTop;
        } else if (guideType == TYPE_BOTTOM_RIGHT) {
            lp.rightMargin = DimensionUtils.dpToPx(getContext(), 16f);
            bubbleLayout.setArrowOffset(DimensionUtils.dpToPx(getContext(), 32f));
            lp.gravity = Gravity.RIGHT;
            lp.topMargin = guideTop - guideHeight;
        }

        // Fixed to the measured height so the margin arithmetic above lands the edge exactly at
        // guideTop.
        lp.height = guideHeight;
        ((ViewGroup) targetView).addView(this, lp);
    }

    /**
     * Values accepted by setGuideType; show positions the bubble differently for each.
     */
    public static final int TYPE_BOTTOM_CENTER = 1;
    public static final int TYPE_BOTTOM_RIGHT = 2;
    public static final int TYPE_TOP_RIGHT = 3;

    /**
     * Repeats show's lookup so the view is taken out of the same container it was added to.
     */
    public void dismiss() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Window window = ((Activity) getContext()).getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        View targetView = decorView.findViewById(android.R.id.content);
        if (targetView == null || !(decorView instanceof ViewGroup)) {
            return;
        }
        cancelAnimator();

        ((ViewGroup) targetView).removeView(this);
    }


    /**
     * 设置引导的类型
     */
    public void setGuideType(int guideType) {
        // The type is kept for show's layout and mapped to an arrow direction here; an unknown
        // value is stored but leaves the arrow as it was.
        this.guideType = guideType;
        switch (guideType) {
            case TYPE_BOTTOM_CENTER:
                bubbleLayout.setArrowDirection(BubbleDirection.BOTTOM_CENTER);
                break;
            case TYPE_BOTTOM_RIGHT:
                bubbleLayout.setArrowDirection(BubbleDirection.BOTTOM_RIGHT);
                break;
            case TYPE_TOP_RIGHT:
                bubbleLayout.setArrowDirection(BubbleDirection.TOP_RIGHT);
                break;
        }
    }
}
