/*
 * Callbacks for the reward gate dialog shown by CutoutTemplateDetailFragment. Dismissing the
 * dialog opens payment. Cancelling it plays the shared reward ad when that ad is loaded and
 * cached, handing control to RewardAdCloseListener; otherwise it clears the ad and starts the make
 * screen at once. RewardAdCloseListener reads this class's fragment and entity fields.
 */
package com.ks.cutout.ui;

import com.ks.base.service.PayRouter;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.cutout.entity.DakaCamCutEntity;

class MakeGateDialogListener extends DialogCallback {
    final CutoutTemplateDetailFragment fragment;
    final DakaCamCutEntity entity;

    @Override
    public void onDismiss() {
        super.onDismiss();
        PayRouter.startPayment(fragment.getActivity(), "demo://app.example/app/main");
    }

    @Override
    public void onCancel() {
        super.onCancel();
        //如果激励视频已加载并缓存，则播放
        if (CutoutTemplateDetailFragment.rewardVideoAd != null && CutoutTemplateDetailFragment.rewardVideoAd.isAdLoaded() && CutoutTemplateDetailFragment.rewardVideoAd.isVideoCached()) {
            RewardAdCloseListener interactionListener = new RewardAdCloseListener(this);
            CutoutTemplateDetailFragment.rewardVideoAd.setInteractionCallback(interactionListener);
            CutoutTemplateDetailFragment.rewardVideoAd.show(fragment.getActivity());
        } else {//没有广告可看，直接放行
            // Clearing the shared ad here makes the next onResume load a fresh one.
            CutoutTemplateDetailFragment.rewardVideoAd = null;
            fragment.watchedRewardAd = false;
            fragment.startMakeActivity(entity);
        }
    }

    MakeGateDialogListener(CutoutTemplateDetailFragment fragment1, DakaCamCutEntity entity1) {
        fragment = fragment1;
        entity = entity1;
    }
}
