/*
 * A view whose setAlpha also sets the given window's dim amount, so animating its alpha fades the
 * window's dim; with a null window only the alpha changes.
 */
package com.dorbeno.share.sharelib.views;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class DimOverlayView extends View {

    private final Window window;

    public DimOverlayView(Context context, Window window) {
        super(context);
        this.window = window;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (this.window != null) {
            this.window.setDimAmount(alpha);
        }
    }
}
