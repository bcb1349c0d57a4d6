// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adstandin.AdStandIn;

/** A placeholder splash: shown once its view is on screen, then it counts down and ends. */
public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;
    private boolean countdown = true;
    private boolean ended;

    TTSplashAd(Context context, String slot) {
        view = AdStandIn.placeholder(context, slot);
        view.setOnClickListener(v -> click());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(view, 1);
                }
                if (countdown) {
                    AdStandIn.afterCountdown(TTSplashAd.this::timeOver);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        countdown = false;
    }

    /**
     * Ignored in this stub; the real SDK reports app download progress through this listener.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void click() {
        if (listener != null) {
            listener.onAdClicked(view, 1);
        }
    }

    /** The user taps "skip". */
    public void skip() {
        if (!ended && listener != null) {
            ended = true;
            listener.onAdSkip();
        }
    }

    /** The countdown ran out. */
    public void timeOver() {
        if (!ended && listener != null) {
            ended = true;
            listener.onAdTimeOver();
        }
    }
}
