package com.syridor.inside.api.feedAd;

import androidx.annotation.MainThread;

import java.util.List;

/**
 * <信息流广告的回调接口>
 */
public interface FeedAdLoadListener {
    
    /**
     * <加载信息流广告的回调方法>
     *
     * @param feedAds <广告对象>
     */
    @MainThread
    void onAdLoaded(List<FeedAd> feedAds);
    
    /**
     * <加载信息流广告出错的回调方法>
     *
     * @param code   <当前错误码>
     * @param errMsg <当前错误信息>
     */
    @MainThread
    void onError(int code, String errMsg);
    
}
