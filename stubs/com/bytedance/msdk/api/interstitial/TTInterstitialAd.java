// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import adstandin.AdStandIn;

public class TTInterstitialAd {
    private final String slot;

    public TTInterstitialAd(Activity activity, String slot) {
        this.slot = slot;
    }

    /**
     * adSlot is ignored in this stub, while the SDK builds its request from it.
     */
    public void loadAd(AdSlot adSlot, TTInterstitialAdLoadCallback callback) {
        AdStandIn.load(TTMediationAdSdk.configLoadSuccess(), slot, () -> {
            AdStandIn.handOut(this);
            callback.onInterstitialLoad();
        }, (code, message) -> callback.onInterstitialLoadFail(new AdError(code, message)));
    }
}
