// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstandin.AdStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        default void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        AdStandIn.load(TTAdSdk.isInitSuccess(), slot.getCodeId(),
                () -> listener.onSplashAdLoad(AdStandIn.handOut(new TTSplashAd(context, slot.getCodeId()))),
                listener::onError);
    }

    /** The timeout is the SDK's own wait; a stand-in load that never answers gets onTimeout then. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        if (AdStandIn.modeOf(slot.getCodeId()) == AdStandIn.Mode.SILENT) {
            AdStandIn.post(listener::onTimeout, timeoutMillis);
        }
        loadSplashAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        // Every express load in this stub asks for exactly one ad, so a listener always gets a
        // one-item list, whereas the real SDK can return several.
        loadExpress(slot, 1, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, 1, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, 1, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, 1, listener);
    }

    private void loadExpress(AdSlot slot, int count, NativeExpressAdListener listener) {
        AdStandIn.load(TTAdSdk.isInitSuccess(), slot.getCodeId(), () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(AdStandIn.handOut(new TTNativeExpressAd(context, slot.getCodeId())));
            }
            listener.onNativeExpressAdLoad(Collections.unmodifiableList(ads));
        }, listener::onError);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        AdStandIn.load(TTAdSdk.isInitSuccess(), slot.getCodeId(), () -> {
            TTFullScreenVideoAd ad = AdStandIn.handOut(new TTFullScreenVideoAd(slot.getCodeId()));
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, listener::onError);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdStandIn.load(TTAdSdk.isInitSuccess(), slot.getCodeId(), () -> {
            TTRewardVideoAd ad = AdStandIn.handOut(new TTRewardVideoAd(slot.getCodeId()));
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, listener::onError);
    }
}
