// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A placeholder full-screen video: shown when asked, then a test skips, completes or closes it. */
public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final String slot;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(String slot) {
        this.slot = slot;
    }

    /**
     * Ignored in this stub; in the real SDK this shows or hides the download bar.
     */
    public void setShowDownLoadBar(boolean show) {
    }

    public int getFullVideoAdType() {
        return 0;
    }

    public boolean isShown() {
        return shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        shown = true;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void click() {
        listener.onAdVideoBarClick();
    }

    public void skip() {
        listener.onSkippedVideo();
    }

    public void complete() {
        listener.onVideoComplete();
    }

    public void close() {
        listener.onAdClose();
    }
}
