/*
 * Base for template ads that wrap a third-party object of type T. It holds a video listener, an
 * interaction listener and a rendered flag for subclasses. Subclasses implement render, view
 * creation, click binding and dislike handling. isRendered only reports the flag, and its doc ties
 * the real size and the ability to show to a finished render.
 */
package com.syridor.inside.api.feedExpress;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syridor.inside.api.CachedAd;

/**
 * 模板信息流控件
 */
public abstract class FeedExpressAd<T> extends CachedAd {
    
    protected T thirdAd;
    
    /**
     * Null until setVideoPlayListener is called; read by subclasses.
     */
    protected VideoPlayListener videoListener;
    
    /**
     * Not assigned in this class; the abstract setInteractionListener and bindClickViews receive
     * the listener that subclasses store here.
     */
    protected ExpressInteractionListener interactionListener;
    
    /**
     * Starts false and nothing in this class sets it, so isRendered reports true only after a
     * subclass flips it.
     */
    protected boolean rendered = false;
    
    public FeedExpressAd(T thirdFeedAd, int adType, String slotId, int validMinutes) {
        super(adType, slotId, validMinutes);
        this.thirdAd = thirdFeedAd;
    }
    
    public FeedExpressAd(T thirdFeedAd, int adType, String slotId) {
        // Uses the same 10-minute default validity as FeedAd.
        this(thirdFeedAd, adType, slotId, 10);
    }
    
    /**
     * 视频播放监听器，当模板广告包含视频的时候设置
     */
    public void setVideoPlayListener(VideoPlayListener callback) {
        // Replaces any earlier listener; passing null clears it.
        videoListener = callback;
    }
    
    /**
     * 渲染广告
     */
    
    public abstract void render();
    
    /**
     * 广告是否已经渲染完成，广告渲染完成后才可以获取广告真实宽高，渲染失败不可展示
     *
     * @return 渲染状态
     */
    public boolean isRendered() {
        // Only reads the flag and never starts render.
        return this.rendered;
    }
    
    /**
     * 将广告绑定给广告信息流的父容器
     *
     * @param adContainer <广告控件的父容器>
     * @param contentView <广告容器的内容View>
     */
    public abstract void bindClickViews(ViewGroup adContainer, View contentView, ExpressInteractionListener listener);
    
    /**
     * 内部调用，直接通过渲染广告加载完成的广告源
     */
    public abstract void setDislikeCallback(Activity activity, ExpressAdListener listener);
    
    public abstract boolean isVideoAd();
    
    /**
     * 获取第三方广告对象
     *
     * @return <广告对象>
     */
    public T getThirdAd() {
        // Returns the wrapped object given to the constructor.
        return thirdAd;
    }
    
    /**
     * 返回广告填充的视图
     *
     * @return 视图
     */
    public abstract View getView();
    
    /**
     * 设置信息流广告渲染过程中的回调
     */
    public abstract void setInteractionListener(ExpressInteractionListener listener);
    
    /**
     * 展示模板广告
     */
    @Override
    public abstract void destroy();
    
    public abstract View createView(final Context context);
    
    
    /**
     * 广告展示过程中的展示回调 可以处理一些广告操作
     */
    public static abstract class ExpressInteractionListener {
        
        /**
         * 广告出错
         *
         * @param view      广告组件
         * @param code      错误码
         * @param errorInfo 错误详情
         */
        public abstract void onAdError(View view, String errorInfo, int code);
        
        public abstract void onAdClicked(View view, int type);
        
        public abstract void onAdShown(View view, int type);
        
        /**
         * Width and height arrive as floats, unlike the int sizes on FeedAdOptions.
         */
        public abstract void onSizeChanged(View view, float width, float height);
    }
    
    
    /**
     * 模板渲染中的状态回调
     */
    public static abstract class ExpressAdListener {
        
        /**
         * 广告加载完成
         */
        public abstract void onAdShow();
        
        /**
         * 广告点击
         */
        public abstract void onAdClick();
        
        /**
         * 广告被关闭
         */
        public abstract void onAdDismiss();
        
        /**
         * 渲染失败
         */
        public abstract void onError(int code, String msg, boolean isRender);
    }
    
    /**
     * 模板广告的视频播放监听器
     */
    public interface VideoPlayListener {
        public void onVideoStart();
        
        public void onVideoPause();
        
        public void onVideoResume();
        
        public void onVideoComplete();
        
        public void onVideoError();
        
        public void onVideoCache();
        
        /**
         * The only callback here with arguments: current time and total duration as longs; the
         * other six take none.
         */
        public void onProgressUpdate(long currentTime, long videoDuration);
    }
}
