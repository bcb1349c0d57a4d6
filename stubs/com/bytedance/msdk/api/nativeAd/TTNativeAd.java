// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;
import android.view.View;

import adstandin.AdStandIn;

/** A placeholder express feed ad: renders a plain view. */
public class TTNativeAd {
    private final View view;
    private TTNativeExpressAdListener listener;

    TTNativeAd(Context context, String slot) {
        view = AdStandIn.placeholder(context, slot);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        AdStandIn.post(() -> {
            if (listener != null) {
                // Width and height are always 0 here, where the real SDK reports the rendered
                // view's size.
                listener.onRenderSuccess(0, 0);
                listener.onAdShow();
            }
        }, 0);
    }

    public int getAdImageMode() {
        return 3;
    }

    public View getExpressView() {
        return view;
    }

    public void destroy() {
        listener = null;
    }
}
