package com.syridor.inside.api.feedExpress;

import androidx.annotation.MainThread;

import java.util.List;

public interface FeedExpressLoadListener {
    
    /**
     * <加载模板广告成功的回调方法>
     *
     * @param feedExpresses <广告对象>
     */
    @MainThread
    void onAdLoaded(List<FeedExpressAd> feedExpresses);
    
    /**
     * <加载模板广告出错的回调方法>
     *
     * @param code   <当前错误码>
     * @param errMsg <当前错误信息>
     */
    
    @MainThread
    void onError(int code, String errMsg);
}
