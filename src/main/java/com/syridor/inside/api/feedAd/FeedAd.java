/*
 * Base for feed ads that wrap a third-party ad object of type T and hand the source, id and
 * validity to CachedAd. Subclasses adapt that object to the methods here. They build or bind a
 * View into a container, expose the title, images, button text and logo, and pass events to a
 * FeedAdCallback. destroy is redeclared abstract, so every concrete feed ad supplies its own
 * release.
 */
package com.syridor.inside.api.feedAd;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syridor.inside.api.CachedAd;

import java.util.List;

/**
 * <信息流广告项>
 */
public abstract class FeedAd<T> extends CachedAd {
    
    /**
     * <第三方广告数据>
     */
    protected T adData;
    
    /**
     * Subclasses that need a lifetime other than the default use this form; validMinutes goes
     * unchanged to CachedAd.
     */
    public FeedAd(T adData, int sourceType, String adId, int validMinutes) {
        super(sourceType, adId, validMinutes);
        // adData is protected and has no getter here, so only subclasses read the wrapped object.
        this.adData = adData;
    }
    
    public FeedAd(T adData, int sourceType, String adId) {
        // Defaults validity to 10 minutes, the same default FeedAdOptions uses for
        // cacheValidMinutes.
        this(adData, sourceType, adId, 10);
    }
    
    /**
     * <创建广告View>
     */
    public abstract View createView(final Context context);
    
    /**
     * <绑定到布局中>
     *
     * @param container       <容器>
     * @param layoutParams    <子View的布局参数>
     * @param subViewResIdArr <帮助广告渲染的subViewResId>
     */
    public abstract void bindTo(
            Context context, ViewGroup container, FrameLayout.LayoutParams layoutParams, List subViewResIdArr);
    
    /**
     * <给自定义广告添加参数>
     *
     * @param adView             <控件>
     * @param adOptions          <广告配置信息>
     * @param SdkInfoOfThirdType <渲染广告所需信息>
     */
    public abstract void bindMediaView(View adView, FeedAdOptions adOptions, FeedAdVideoListener SdkInfoOfThirdType);
    
    /**
     * title2为广告标题
     */
    public abstract String getTitle();
    
    /**
     * 获取广告图片
     */
    public abstract String getImageUrl();
    
    /**
     * 多个广告图片
     */
    public abstract List<String> getImageUrls();
    
    /**
     * 获取按钮文字
     */
    public abstract String getButtonText();
    
    /**
     * 广告样式
     */
    public abstract int getAdType();
    
    /**
     * getInteractionType交互模
     */
    public abstract int getInteractionType();
    
    /**
     * 恢复图片轮播
     */
    public abstract void resume();
    
    /**
     * 获得广告ID
     */
    public abstract String getAdId();
    
    /**
     * 设置监听
     */
    public abstract void setAdCallback(FeedAdCallback callback);
    
    /**
     * 返回logo
     */
    public abstract Bitmap getLogo();
    
    /**
     * 显示非视频广告
     */
    @Override
    public abstract void destroy();
    
    /**
     * 绑定自定义广告view
     */
    public abstract void bindClickViews(ViewGroup adContainer, View adView, FeedAdCallback callback);
}
