/*
 * Wraps a loaded TTRewardVideoAd as a RewardAd whose show() bridges the SDK's reward-video events
 * to the inherited interactionCallback and then plays the video. The bridge is installed only when
 * a callback is already held at show time. destroy() clears both the ad and the callback, so a
 * later show() returns false.
 */
package com.syridor.inside.csj.entity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.syridor.inside.api.reward.RewardAd;

public class CsjRewardAd extends RewardAd<TTRewardVideoAd> {

    @Override
    public boolean show(Activity activity) {
        // Both a held ad and the inherited isAdLoaded() must be true; otherwise nothing is shown
        // and false is returned.
        if (rewardAd != null && isAdLoaded()) {
            if (interactionCallback != null) {
                rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Checked again on every event because destroy() can clear
                        // interactionCallback after the listener was installed.
                        if (interactionCallback != null) {
                            interactionCallback.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (interactionCallback != null) {
                            interactionCallback.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (interactionCallback != null) {
                            interactionCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (interactionCallback != null) {
                            interactionCallback.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (interactionCallback != null) {
                            interactionCallback.onVideoError();
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        if (interactionCallback != null) {
                            interactionCallback.onSkippedVideo();
                        }
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {

                    }
                });
            }

            rewardAd.showRewardVideoAd(activity);
            // Set right after the playback request, without waiting for the onAdShow callback.
            shown = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        this.rewardAd = null;
        this.interactionCallback = null;
    }

    public CsjRewardAd(TTRewardVideoAd ad, int source, String slotId) {
        super(ad, source, slotId);
    }
}
