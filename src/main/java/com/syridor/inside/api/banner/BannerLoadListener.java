package com.syridor.inside.api.banner;

import java.util.List;

/**
 * Both callbacks are abstract, so every listener must handle both success and failure.
 */
public abstract class BannerLoadListener {
    
    /**
     * 加载广告成功回调
     *
     * @param bannerAds 加载的广告内容
     */
    public abstract void onAdLoaded(List<BannerAd> bannerAds);
    
    /**
     * 加载广告出错回调
     *
     * @param code     错误码
     * @param errorMsg 错误信息
     */
    public abstract void onError(int code, String errorMsg);
}
