// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import adstandin.AdStandIn;

/** A placeholder full-screen video: shown when asked; a test completes, skips or closes it. */
public class TTFullVideoAd {
    private final String slot;
    private TTFullVideoAdListener listener;

    public TTFullVideoAd(Activity activity, String slot) {
        this.slot = slot;
    }

    public void loadFullAd(AdSlot adSlot, TTFullVideoAdLoadCallback callback) {
        AdStandIn.load(TTMediationAdSdk.configLoadSuccess(), slot, () -> {
            AdStandIn.handOut(this);
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, (code, message) -> callback.onFullVideoLoadFail(new AdError(code, message)));
    }

    /**
     * Nothing is displayed here: the listener hears onFullVideoAdShow at once, where the real SDK
     * opens a full-screen player.
     */
    public void showFullAd(Activity activity, TTFullVideoAdListener listener) {
        this.listener = listener;
        listener.onFullVideoAdShow();
    }

    public void complete() {
        listener.onVideoComplete();
    }

    public void skip() {
        listener.onSkippedVideo();
    }

    public void close() {
        listener.onFullVideoAdClosed();
    }

    public void destroy() {
        listener = null;
    }
}
