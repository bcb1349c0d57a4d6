/*
 * Wraps a loaded TTFullScreenVideoAd as an InsertAd. show() first installs an interaction listener
 * that forwards each SDK event to the InsertAdCallback stored by setListener and records it for
 * analytics, then starts playback, so setListener must run before show() for events to be
 * forwarded or recorded. setInsertAdListener installs a different forwarding listener that records
 * nothing. Whichever listener was set on the ad last is the one the SDK calls.
 */
package com.syridor.inside.csj.entity;

import android.app.Activity;
import android.text.TextUtils;

import appcontext.AppContextHolder;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.umeng.analytics.MobclickAgent;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdCallback;
import com.syridor.inside.api.insertAd.InsertAdListener;
import com.syridor.inside.utils.UmengAdEventReporter;

public class CsjFullScreenAd extends InsertAd<TTFullScreenVideoAd> {
    private void bindFullScreenListener() {
        // Nothing is installed when no ad or no callback is held, so without setListener the ad
        // plays with no events reported. keyValid is computed once, from appKey at bind time.
        if (adData != null && listener != null) {
            boolean keyValid = !TextUtils.isEmpty(appKey);
            adData.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // Each callback first notifies the listener field, read when the event fires.
                    // It then logs appKey plus a suffix through MobclickAgent if the key is
                    // non-empty and a context exists. Last, it reports the same event through
                    // UmengAdEventReporter, which runs even when appKey is empty.
                    listener.onAdShow();
                    if (keyValid && AppContextHolder.getContext() != null) {
                        MobclickAgent.onEvent(AppContextHolder.getContext(), appKey  + "_show");
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), appKey, UmengAdEventReporter.showSuffix, null);
                }

                @Override
                public void onAdVideoBarClick() {
                    listener.onAdClick();
                    if (keyValid && AppContextHolder.getContext() != null) {
                        MobclickAgent.onEvent(AppContextHolder.getContext(), appKey  + "_click");
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), appKey, UmengAdEventReporter.adClickSuffix, null);
                }

                @Override
                public void onAdClose() {
                    listener.onAdClose();
                    if (keyValid && AppContextHolder.getContext() != null) {
                        MobclickAgent.onEvent(AppContextHolder.getContext(), appKey  + "_close");
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), appKey, UmengAdEventReporter.closeSuffix, null);
                }

                @Override
                public void onVideoComplete() {
                    listener.onAdVideoComplete();
                    if (keyValid && AppContextHolder.getContext() != null) {
                        MobclickAgent.onEvent(AppContextHolder.getContext(), appKey  + "_videoComplete");
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), appKey, UmengAdEventReporter.videoCompleteSuffix, null);
                }

                @Override
                public void onSkippedVideo() {
                    listener.onAdSkip();
                    if (keyValid && AppContextHolder.getContext() != null) {
                        MobclickAgent.onEvent(AppContextHolder.getContext(), appKey  + "_skip");
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), appKey, UmengAdEventReporter.skipSuffix, null);
                }
            });
        }
    }

    @Override
    public boolean show(android.app.Activity activity) {
        if (adData != null) {
            //监听设置
            bindFullScreenListener();
            // Returns true as soon as playback is requested, without checking the SDK's own
            // outcome. Because bindFullScreenListener runs first, show() replaces any listener
            // from setInsertAdListener whenever a callback is held.
            adData.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.HOME_OPEN_BONUS, null);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (adData != null) {
            // Only drops the reference; no SDK release call is made, and show() returns false
            // afterwards.
            adData = null;
        }
    }

    /**
     * The parameter listener shadows the inherited callback field, so the null checks inside test
     * the InsertAdListener passed here. It takes effect only if the ad is already held, and it
     * does no analytics reporting.
     */
    public void setInsertAdListener(InsertAdListener listener) {
        if (adData != null) {
            adData.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                }
            });
        }
    }

    @Override
    public void setListener(InsertAdCallback interactionListener) {
        this.listener = interactionListener;
    }

    public CsjFullScreenAd(String appKey) {
        super(2, appKey);
    }
}
