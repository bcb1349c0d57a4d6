// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.view.View;

import adstandin.AdStandIn;

/** A placeholder express ad: renders a plain view. */
public class NativeExpressADData2 {
    private final View view;
    private AdEventListener listener;

    NativeExpressADData2(Context context, String slot) {
        view = AdStandIn.placeholder(context, slot);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, so no video event arrives.
     */
    public void setMediaListener(MediaEventListener listener) {
    }

    public void render() {
        AdStandIn.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess();
                listener.onExposed();
            }
        }, 0);
    }

    public View getAdView() {
        return view;
    }

    /**
     * Always false in this stub; real ads report whether they carry video.
     */
    public boolean isVideoAd() {
        return false;
    }

    /** The user closes the ad. */
    public void close() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void destroy() {
        listener = null;
    }
}
