package com.syridor.inside.api.insertAd;

/**
 * 插屏广告事件回调
 */
public abstract class InsertAdCallback {
    /**
     * 广告展示
     */
    public abstract void onAdShow();

    /**
     * 广告关闭
     */
    public abstract void onAdClose();

    /**
     * 广告被点击
     */
    public abstract void onAdClick();

    /**
     * 视频展现完毕
     */
    public abstract void onAdVideoComplete();

    /**
     * 跳过广告
     */
    public abstract void onAdSkip();
}
