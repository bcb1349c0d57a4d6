/*
 * Waits for one measure pass of a CameraMeasureFrameLayout, then resizes the layout's params to
 * keep the preview near a 9:16 width-to-height ratio. After that it removes itself as the layout's
 * listener. Only the first reported size is used.
 */
package com.cyranor.camera.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melvitor.androidcustomcamera.R;

import java.lang.ref.WeakReference;

public class AspectRatioMeasureListener implements CameraMeasureFrameLayout.OnMeasureListener {

    private static final float RATIO_9_16 = 9f / 16f;
    /**
     * The layout is held weakly, so this listener does not keep it alive; once the layout is
     * collected, onMeasure does nothing.
     */
    private final WeakReference<CameraMeasureFrameLayout> layoutRef;

    public AspectRatioMeasureListener(@NonNull CameraMeasureFrameLayout measureFrameLayout) {
        layoutRef = new WeakReference<>(measureFrameLayout);
    }

    @Override
    public void onMeasure(int width, int height) {
        // The listener detaches itself after adjusting, so the resize runs only once.
        if (layoutRef.get() != null) {
            adjustAspectRatio(layoutRef.get(), width, height);
            layoutRef.get().setOnMeasureListener(null);
        }
    }

    private void adjustAspectRatio(@NonNull View view, int viewWidth, int viewHeight) {
        float tabHeight = view.getResources().getDimension(R.dimen.camera_tab_height);
        float aspectRatio = (float) viewWidth / viewHeight;
        float deadRatio = (float) viewWidth / (viewHeight - tabHeight);
        // Too wide: the width shrinks to 9/16 of the height. For example, 1200x1920 gives a ratio
        // of 0.625, so the new width is 1080. At exactly 1080x1920 the ratio equals 9/16, so this
        // branch is skipped.
        if (aspectRatio > RATIO_9_16) {
            // 太宽了
            int newWidth = (int)(RATIO_9_16 * viewHeight);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = viewHeight;
            view.setLayoutParams(layoutParams);
        } else if (deadRatio < RATIO_9_16) {
            // 太瘦了
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Too thin even with the tab height removed: the height drops by the tab height. For
            // example, 1080x2400 with a 200px tab gives 1080/2200 ≈ 0.49, so the height becomes
            // 2200.
            layoutParams.width = viewWidth;
            layoutParams.height = (int)(viewHeight - tabHeight);
            view.setLayoutParams(layoutParams);
        }
        view.requestLayout();
    }
}
