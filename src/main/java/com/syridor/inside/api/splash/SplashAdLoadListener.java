package com.syridor.inside.api.splash;

/**
 * 开屏广告加载回调
 */
public abstract class SplashAdLoadListener {
    /**
     * 广告加载超时（各平台在请求超时时回调）
     */
    public abstract void onAdLoaded();
    /**
     * 缓存成功
     */
    public abstract void onAdCached(SplashAd adData);

    /**
     * 广告加载失败
     */
    public abstract void onAdLoadFailed(int type, String message);

}
