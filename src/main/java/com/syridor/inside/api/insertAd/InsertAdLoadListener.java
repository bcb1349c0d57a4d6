package com.syridor.inside.api.insertAd;

/**
 * 插屏广告加载回调
 */
public abstract class InsertAdLoadListener {
    /**
     * 广告加载成功
     */
    public abstract void onAdLoaded(InsertAd ad);

    /**
     * 广告准备好
     */
    public abstract void onAdReady(InsertAd ad);

    /**
     * 广告加载失败
     */
    public abstract void onAdLoadFailed(int type, String message);


}
