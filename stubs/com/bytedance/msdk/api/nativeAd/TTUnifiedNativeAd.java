// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import adstandin.AdStandIn;

import java.util.Collections;

public class TTUnifiedNativeAd {
    private final Context context;
    private final String slot;

    public TTUnifiedNativeAd(Context context, String slot) {
        this.context = context;
        this.slot = slot;
    }

    public void loadAd(AdSlot adSlot, TTNativeAdLoadCallback callback) {
        // Always one ad here, whatever count was asked; the real SDK can return several.
        AdStandIn.load(TTMediationAdSdk.configLoadSuccess(), slot,
                () -> callback.onAdLoaded(Collections.singletonList(AdStandIn.handOut(new TTNativeAd(context, slot)))),
                (code, message) -> callback.onAdLoadedFial(new AdError(code, message)));
    }
}
