// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

/** A placeholder reward video: shown when asked; a test completes it (rewarded or not) and closes it. */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name, int code, String message);

        void onSkippedVideo();

        default void onRewardArrived(boolean verified, int type, Bundle extra) {
        }
    }

    private final String slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** The video plays to its end; verified says whether the reward is granted. */
    public void complete(boolean verified) {
        listener.onVideoComplete();
        listener.onRewardVerify(verified, 1, "reward", verified ? 0 : 1, verified ? "" : "not verified");
        listener.onRewardArrived(verified, 0, new Bundle());
    }

    public void skip() {
        listener.onSkippedVideo();
    }

    public void close() {
        listener.onAdClose();
    }
}
