// Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: loads no real ad (see adstandin.AdStandIn).
package com.kwad.sdk.api;

import adstandin.AdStandIn;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    /** Only KsAdSDK hands one out, once the SDK was started; so every load here has a started SDK. */
    KsLoadManager() {
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        String slot = String.valueOf(scene.posId);
        // Always one ad in this stub, whatever adNum the scene asked for.
        AdStandIn.load(true, slot, () -> listener.onFeedAdLoad(Collections.singletonList(AdStandIn.handOut(new KsFeedAd(slot)))),
                listener::onError);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        String slot = String.valueOf(scene.posId);
        AdStandIn.load(true, slot, () -> listener.onNativeAdLoad(Collections.singletonList(AdStandIn.handOut(new KsNativeAd(slot)))),
                listener::onError);
    }
}
