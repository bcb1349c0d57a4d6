/*
 * Wraps an SDK splash ad. setListener stores the app callback and attaches an SDK listener that
 * turns each splash event into a callback call plus an analytics event keyed by slotId. Events are
 * reported with the global context from AppContextHolder, not an activity, and on test channels
 * show and show failure also produce Toasts. show empties the given container and, when an ad is
 * present, has the SDK display into it and marks the ad as shown.
 */
package com.syridor.inside.gromore.entity;

import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.syridor.inside.api.splash.SplashAd;
import com.syridor.inside.api.splash.SplashAdCallback;
import com.syridor.inside.utils.UmengAdEventReporter;
import appcontext.AppContextHolder;
import app.sysutil.ChannelHolder;

import java.util.HashMap;

public class GromoreSplashAd extends SplashAd<TTSplashAd> {
    public GromoreSplashAd(TTSplashAd ad, int payload, String slotId, int minute) {
        super(ad, payload, slotId, minute);
    }

    @Override
    public void setListener(SplashAdCallback listener) {
        // The base class stores the listener first. The SDK listener below captures the parameter,
        // not the field, so clearing the field in destroy() does not stop forwarding.
        super.setListener(listener);
        // With no ad, only the base class stores the listener, and no SDK events are forwarded.
        if (null != adData) {
            adData.setTTAdSplashListener(new TTSplashAdListener() {
                @Override
                public void onAdClicked() {
                    if (null != listener) {
                        listener.onAdClick();
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), slotId, UmengAdEventReporter.adClickSuffix, null);
                }

                @Override
                public void onAdDismiss() {
                    if (null != listener) {
                        // The SDK's dismiss event reaches the app as a timeout and is recorded
                        // with the time-over suffix.
                        listener.onAdTimeout();
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), slotId, UmengAdEventReporter.timeOverSuffix, null);
                }

                @Override
                public void onAdShow() {
                    if (null != listener) {
                        listener.onAdShow();
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), slotId, UmengAdEventReporter.showSuffix, null);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "Gromore 开屏 show:" + slotId, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdShowFail(AdError error) {
                    if (null != listener) {
                        // A failed show reaches the app as onAdClose, so the caller sees the
                        // splash end rather than an error.
                        listener.onAdClose();
                    }
                    // The map stays null when the SDK passes no error. Otherwise code and message
                    // are stored as strings, and a null message becomes the text "null".
                    HashMap<String, String> map = null;
                    if (null != error) {
                        map = new HashMap<>();
                        map.put("code", "" + error.code);
                        map.put("message", "" + error.message);
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), slotId, UmengAdEventReporter.showFailSuffix, map);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(AppContextHolder.getContext(), "Gromore 开屏 show fail" + (null != error ? error.message : ""), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdSkip() {
                    if (null != listener) {
                        listener.onAdSkip();
                    }
                    UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), slotId, UmengAdEventReporter.skipSuffix, null);
                }
            });
        }
    }

    @Override
    public boolean showInContainer(ViewGroup container) {
        // Delegates with skipSelfWhenFailed set to false; show never reads that flag.
        return show(container, false);
    }

    @Override
    public boolean show(ViewGroup container, boolean skipSelfWhenFailed) {
        if (null != container) {
            // The container is emptied before the ad check, so even a call that returns false
            // leaves it empty.
            container.removeAllViews();
            if (null != adData) {
                adData.showAd(container);
                // shown is set as soon as showAd is called; the SDK reports its own outcome later
                // through onAdShow or onAdShowFail.
                shown = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        // Nulling adData makes a later show() return false and a second destroy() do nothing. The
        // listener is cleared only when an ad existed.
        if (adData != null) {
            adData.destroy();
            listener = null;
            adData = null;
        }
    }
}
