// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import adstandin.AdStandIn;

/** A placeholder splash: shown in the container, then it counts down and is dismissed. */
public class TTSplashAd {
    private final Activity activity;
    private final String slot;
    private TTSplashAdListener listener;
    private View view;
    private boolean ended;

    public TTSplashAd(Activity activity, String slot) {
        this.activity = activity;
        this.slot = slot;
    }

    /**
     * adSlot and networkRequestInfo are ignored in this stub, while the SDK builds its request
     * from them.
     */
    public void loadAd(AdSlot adSlot, Object networkRequestInfo, TTSplashAdLoadCallback callback, int timeoutMillis) {
        // Only a SILENT slot times out here, while the SDK calls onAdLoadTimeout whenever loading
        // outlasts timeoutMillis.
        if (AdStandIn.modeOf(slot) == AdStandIn.Mode.SILENT) {
            AdStandIn.post(callback::onAdLoadTimeout, timeoutMillis);
        }
        AdStandIn.load(TTMediationAdSdk.configLoadSuccess(), slot, () -> {
            AdStandIn.handOut(this);
            callback.onSplashAdLoadSuccess();
        }, (code, message) -> callback.onSplashAdLoadFail(new AdError(code, message)));
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        view = AdStandIn.placeholder(activity, slot);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        container.addView(view);
        if (listener != null) {
            listener.onAdShow();
        }
        AdStandIn.afterCountdown(this::dismiss);
    }

    public View getView() {
        return view;
    }

    public void skip() {
        if (!ended && listener != null) {
            ended = true;
            listener.onAdSkip();
        }
    }

    /** The countdown ran out. */
    public void dismiss() {
        if (!ended && listener != null) {
            ended = true;
            listener.onAdDismiss();
        }
    }

    public void destroy() {
        listener = null;
    }
}
