/*
 * Listens to the shared reward ad while it plays and decides what happens when it ends. Click,
 * skip, complete and reward-verify events set the fragment's watched flag. On close, a set flag
 * starts the make screen and an unset one shows a one-button tip dialog, while a video error
 * starts the make screen right away.
 */
package com.ks.cutout.ui;

import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.cutout.R;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.reward.RewardAdListener;

class RewardAdCloseListener implements RewardAdListener {

    public RewardAdCloseListener(MakeGateDialogListener makeGateDialogListener) {
        gate = makeGateDialogListener;
    }

    final MakeGateDialogListener gate;
    @Override
    public void onAdShow() {
        VideoLogger.warn("激励视频 onAdShow");
    }

    @Override
    public void onAdClose() {

        VideoLogger.infoTagged(gate.fragment.TAG,"激励视频 onAdClose watchedRewardAd = " + gate.fragment.watchedRewardAd);
        // The decision rests only on the flag; the tip dialog starts nothing, so the user stays on
        // the detail screen, where tapping make runs the checks again.
        if (gate.fragment.watchedRewardAd) {
            gate.fragment.startMakeActivity(gate.entity);
        } else {
            OneButtonDialog
                    .create(gate.fragment.getActivity())
                    .setTitleText(gate.fragment.getString(R.string.base_dialog_tip))
                    .setContentText(gate.fragment.getString(R.string.ads_not_complate))
                    .show();
        }

        VideoLogger.warn("激励视频 onAdClose");
    }


    @Override
    public void onAdVideoBarClick() {
        gate.fragment.watchedRewardAd = true;
        VideoLogger.warn("激励视频 onAdVideoBarClick");
    }

    @Override
    public void onSkippedVideo() {
        gate.fragment.watchedRewardAd = true;
        VideoLogger.warn("激励视频 onSkippedVideo");
    }

    @Override
    public void onVideoComplete() {
        gate.fragment.watchedRewardAd = true;
        VideoLogger.warn("激励视频 onVideoComplete");
    }

    @Override
    public void onRewardVerify() {
        gate.fragment.watchedRewardAd = true;
        VideoLogger.warn("激励视频 onRewardVerify");
    }

    /**
     * Marks the flag and starts the make screen without waiting for onAdClose.
     */
    @Override
    public void onVideoError() {
        gate.fragment.watchedRewardAd = true;
        gate.fragment.startMakeActivity(gate.entity);

        VideoLogger.warn("激励视频 onVideoError");
    }
}
