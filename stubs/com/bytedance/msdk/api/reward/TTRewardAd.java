// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import adstandin.AdStandIn;

/** A placeholder reward video: shown when asked; a test completes it (rewarded or not) and closes it. */
public class TTRewardAd {
    private final String slot;
    private TTRewardedAdListener listener;

    public TTRewardAd(Activity activity, String slot) {
        this.slot = slot;
    }

    public void loadRewardAd(AdSlot adSlot, TTRewardedAdLoadCallback callback) {
        AdStandIn.load(TTMediationAdSdk.configLoadSuccess(), slot, () -> {
            AdStandIn.handOut(this);
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, (code, message) -> callback.onRewardVideoLoadFail(new AdError(code, message)));
    }

    public void showRewardAd(Activity activity, TTRewardedAdListener listener) {
        this.listener = listener;
        listener.onRewardedAdShow();
    }

    public void complete(boolean verified) {
        listener.onVideoComplete();
        // The item here always has amount 1 and name reward, whatever the slot asked for; the real
        // SDK reports the configured reward.
        listener.onRewardVerify(new RewardItem() {
            @Override
            public boolean rewardVerify() {
                return verified;
            }

            @Override
            public float getAmount() {
                return 1;
            }

            @Override
            public String getRewardName() {
                return "reward";
            }
        });
    }

    public void close() {
        listener.onRewardedAdClosed();
    }

    public void destroy() {
        listener = null;
    }
}
