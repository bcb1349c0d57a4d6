/*
 * Interaction events for a reward video while it shows, set on RewardAd through
 * setInteractionCallback.
 */
package com.syridor.inside.api.reward;

public interface RewardAdListener {
    void onAdVideoBarClick();

    void onAdShow();

    void onAdClose();

    void onVideoError();

    void onVideoComplete();

    void onRewardVerify();

    void onSkippedVideo();
}
