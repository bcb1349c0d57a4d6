/*
 * Display-stage splash events set on SplashAd: shown, closed, clicked, skipped and timed out.
 */
package com.syridor.inside.api.splash;

/**
 * 开屏广告事件回调
 */
public abstract class SplashAdCallback {
    public abstract void onAdShow();

    public abstract void onAdClose();

    public abstract void onAdClick();

    public abstract void onAdSkip();

    public abstract void onAdTimeout();


}
