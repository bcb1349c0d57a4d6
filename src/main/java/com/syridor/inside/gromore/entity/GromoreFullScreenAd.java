/*
 * Wraps a loaded TTFullVideoAd (the inherited adData) so that show() plays it full screen. It
 * forwards the SDK's click, show, skip, complete and close events to the InsertAdCallback given to
 * setListener, and reports each event under slotId through UmengAdEventReporter. On the test
 * channel, show, skip, complete and close also pop a short Toast. show returns true only while
 * adData is held. destroy releases the SDK ad and clears adData, so a show after destroy returns
 * false.
 */
package com.syridor.inside.gromore.entity;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import appcontext.AppContextHolder;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.reward.RewardItem;
import com.syridor.inside.api.insertAd.InsertAdCallback;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.utils.UmengAdEventReporter;
import app.sysutil.ChannelHolder;

public class GromoreFullScreenAd extends InsertAd<TTFullVideoAd> {



    @Override
    public boolean show(Activity activity) {
        // With no loaded ad, or after destroy, this returns false without touching the activity.
        if (adData != null) {
            // The callbacks below read the listener field when each event fires, not when show
            // runs, so a setListener call made after show still gets the later events.
            adData.showFullAd(activity, new TTFullVideoAdListener() {
                @Override
                public void onFullVideoAdClick() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.adClickSuffix, null);
                }

                @Override
                public void onFullVideoAdShowFail(AdError adError) {
                    // A failed show is routed into this listener's own onVideoError, so it is only
                    // reported as a video-error event and the InsertAdCallback gets no notice of
                    // it.
                    onVideoError();
                }


                @Override
                public void onVideoComplete() {
                    if (listener != null) {
                        listener.onAdVideoComplete();
                    }
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.videoCompleteSuffix, null);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "gromore " + "新插屏" + " AdClosed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFullVideoAdShow() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.showSuffix, null);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "gromore " + "新插屏" + " onShow", Toast.LENGTH_SHORT).show();
                    }
                }

                // Reward verification is ignored for this full-screen ad; no callback or report
                // follows it.
                @Override
                public void onRewardVerify(@NonNull RewardItem rewardItem) {

                }

                @Override
                public void onSkippedVideo() {
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.skipSuffix, null);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "gromore " + "新插屏" + " skip ad", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFullVideoAdClosed() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.closeSuffix, null);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "gromore " + "新插屏" +  " AdClosed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onVideoError() {
                    UmengAdEventReporter.reportEvent(activity, slotId, UmengAdEventReporter.videoErrorSuffix, null);
                }
            });
            // True only means showFullAd was requested; a display failure arrives later through
            // onFullVideoAdShowFail.
            return true;
        }
        return false;
    }

    /**
     * Repeat calls do nothing because adData is cleared after the first one. A later show returns
     * false.
     */
    @Override
    public void destroy() {
        if (adData != null) {
            // An exception from the SDK's destroy is printed and swallowed, so adData is still
            // cleared below.
            try {
                adData.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adData = null;
        }
    }

    public GromoreFullScreenAd(String slotId) {
        super(6, slotId);
    }

    @Override
    public void setListener(InsertAdCallback interactionListener) {
        // Replaces any earlier callback; null is allowed because every forwarding callback checks
        // listener for null.
        this.listener = interactionListener;
    }

}
