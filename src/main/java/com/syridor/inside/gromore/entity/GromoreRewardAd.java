/*
 * Shows a loaded SDK reward ad and passes on its playback events. show installs an SDK listener
 * that handles each event in two steps. It first forwards the event to the base class's
 * interactionCallback. It then records an analytics event keyed by slotId, but only while the
 * activity given to show is non-null and not destroyed. destroy releases the SDK ad and clears
 * interactionCallback; events that arrive later reach no callback but can still be recorded.
 */
package com.syridor.inside.gromore.entity;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.utils.UmengAdEventReporter;

public class GromoreRewardAd extends RewardAd<TTRewardAd> {

    public GromoreRewardAd(TTRewardAd ad, int payload, String slotId) {
        super(ad, payload, slotId);
    }

    @Override
    public boolean show(Activity activity) {
        // Returns false without touching the SDK when there is no ad or isAdLoaded() is false.
        // true means only that showRewardAd was called; display failures arrive later through
        // onRewardedAdShowFail.
        if (this.rewardAd != null && isAdLoaded()) {
            this.rewardAd.showRewardAd(activity, new TTRewardedAdListener() {
                @Override
                public void onRewardedAdShow() {
                    // interactionCallback is read when each event fires, not when show is called,
                    // so a callback set or cleared afterwards takes effect.
                    if (interactionCallback != null) {
                        interactionCallback.onAdShow();
                    }
                    // The activity is the report's context, so a destroyed or null activity skips
                    // the analytics event while the callback above still runs.
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.showSuffix, null);
                    }
                }

                @Override
                public void onRewardedAdShowFail(AdError adError) {
                    // A show failure is handled like a playback error: this listener's own
                    // onVideoError runs, so the caller sees onVideoError and a video-error event,
                    // and the AdError itself is dropped.
                    onVideoError();
                }

                @Override
                public void onRewardClick() {
                    if (interactionCallback != null) {
                        interactionCallback.onAdVideoBarClick();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.adClickSuffix, null);
                    }
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    if (interactionCallback != null) {
                        // The RewardItem is not passed on; the callback learns only that the
                        // reward was verified.
                        interactionCallback.onRewardVerify();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.rewardVerifySuffix, null);
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    if (interactionCallback != null) {
                        interactionCallback.onAdClose();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.closeSuffix, null);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (interactionCallback != null) {
                        interactionCallback.onSkippedVideo();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.skipSuffix, null);
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (interactionCallback != null) {
                        interactionCallback.onVideoComplete();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.videoCompleteSuffix, null);
                    }
                }

                @Override
                public void onVideoError() {
                    if (interactionCallback != null) {
                        interactionCallback.onVideoError();
                    }
                    if (null != activity && !activity.isDestroyed()) {
                        UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.videoErrorSuffix, null);
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        // Cleared even when rewardAd is null.
        interactionCallback = null;
    }
}
