/*
 * Base for immersive ads that wrap a third-party object of type T. Callers attach a VideoListener
 * for playback events and a DrawAdListener for show, click and render results. They use render and
 * getView to display the ad. destroy is redeclared abstract, so each subclass supplies its own
 * release.
 */
package com.syridor.inside.api.feedDraw;

import android.view.View;

import com.syridor.inside.api.CachedAd;

/**
 * 沉浸式广告控件
 */
public abstract class FeedDrawAd<T> extends CachedAd {
    
    /**
     * Protected with no getter here, unlike the banner and express bases, so only subclasses reach
     * the wrapped object.
     */
    protected T thirdAd;
    
    /**
     * Unlike the feed and express bases, there is no constructor with a default validity; every
     * subclass passes validMinutes itself.
     */
    public FeedDrawAd(T thirdFeedAd, int sourceType, String adId, int validMinutes) {
        super(sourceType, adId, validMinutes);
        this.thirdAd = thirdFeedAd;
    }
    
    /**
     * 设置视频播放监听器
     */
    public abstract void setVideoListener(VideoListener videoListener);
    
    /**
     * 设置沉浸式广告渲染监听器
     */
    public abstract void setAdListener(DrawAdListener listener);
    
    /**
     * onProgressUpdate reports position and duration in milliseconds; onVideoError passes two int
     * codes, what and extra.
     */
    public interface VideoListener {
        /**
         * 视频加载
         */
        void onVideoLoad();
        
        /**
         * 视频播放开始
         */
        void onVideoAdStartPlay();
        
        /**
         * 视频播放结束
         */
        void onVideoAdComplete();
        
        /**
         * 视频播放错误
         */
        void onVideoError(int what, int extra);
        
        /**
         * 失败重试
         */
        void onClickRetry();
        
        /**
         * 视频播放暂停
         */
        void onVideoAdPaused();
        
        /**
         * 视频继续播放
         */
        void onVideoAdContinuePlay();
        
        /**
         * 广告播放进度回调
         *
         * @param position 当前播放位置（毫秒）
         * @param duration 视频的总长度（毫秒）
         */
        void onProgressUpdate(long position, long duration);
    }
    
    /**
     * 沉浸式广告渲染中的状态回调
     */
    public interface DrawAdListener {
        /**
         * 广告展示
         */
        void onAdShow();
        
        /**
         * 广告点击
         */
        void onAdClicked();
        
        /**
         * 广告渲染失败
         */
        void onRenderFail();
        
        /**
         * 广告渲染成功
         */
        void onRenderSuccess();
    }
    
    
    /**
     * 返回广告填充的视图
     *
     * @return 视图
     */
    public abstract View getView();
    
    /**
     * 广告播放
     */
    @Override
    public abstract void destroy();
    
    /**
     * 广告渲染
     */
    public abstract void render();
}
