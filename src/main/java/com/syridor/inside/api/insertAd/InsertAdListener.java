/*
 * Deprecated callback set taken by the legacy interstitial loaders. Every method has an empty
 * default, so a subclass overrides only the events it needs, and three are marked for the main
 * thread.
 */
package com.syridor.inside.api.insertAd;

import androidx.annotation.MainThread;

@Deprecated
public abstract class InsertAdListener {
    public void onAdLoaded() {}
    public void onVideoCached() {}
    public void onVideoLoaded() {}

    public void onVideoError() {}

    @MainThread
    public void onAdOpened() {};

    @MainThread
    public void onAdFailed(int errCode, String message) {}

    public void onAdShow() {};

    public void onAdClose() {};

    public void onAdClick() {}

    @MainThread
    public void onAdDismissed() {};
}
