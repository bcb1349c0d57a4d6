/*
 * Older splash listener in which only onAdFailed must be implemented. The other events, including
 * a countdown tick, default to doing nothing.
 */
package com.syridor.inside.api.splash;

public abstract class SplashAdListener {
    public void onAdLoaded() {};

    public abstract void onAdFailed(int errCode, String message);
    public void onAdShow() {};
    public void onAdTick(long millisUntilFinished) {};
    public void onAdClick() {};
    public void onAdSkip() {};
    public void onAdClose() {};

}
