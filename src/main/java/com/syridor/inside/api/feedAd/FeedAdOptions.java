/*
 * Request settings for feed ads, built on AdOptions. Display mode and several view toggles are
 * public mutable fields. The constructors fill the inherited imageCount, width and height.
 */
package com.syridor.inside.api.feedAd;

import com.syridor.inside.api.options.AdOptions;

/**
 * <信息流广告的参数>
 */
public class FeedAdOptions extends AdOptions {
    
    /**
     * Values for the mode field, which defaults to GROUP_IMAGE (2), three images in a row.
     */
    public interface Mode { //信息流广告的模式
        /**
         * <小图模式>
         */
        int SMALL_IMAGE = 0;
        
        /**
         * <大图>
         */
        int LARGE_IMAGE = 1;
        
        /**
         * <组图，一行三张图>
         */
        int GROUP_IMAGE = 2;
    }
    
    /**
     * 展示模式（大图、小图等），
     * 0小图
     * 1大图
     * 2组图
     */
    public int mode = Mode.GROUP_IMAGE;
    
    /**
     * 自动播放
     */
    public boolean autoPlay = true;
    
    /**
     * 是否展示广告标签
     */
    public boolean showAdLabel = false;
    
    /**
     * 是否显示关闭按钮
     */
    public boolean showCloseButton = true;
    
    /**
     * 是否允许下载
     */
    public boolean allowDownload = false;
    
    /**
     * 是否横版
     */
    public boolean landscape = false;

    /**
     * 视频是否显示进度条
     */
    public boolean needProgressBar = false;
    
    public FeedAdOptions(int adSource, String adId, int imageCount, int cacheValidMinutes) {
        super(adSource, adId, cacheValidMinutes);
        this.imageCount = imageCount;
    }
    
    public FeedAdOptions(int adSource, String adId, int imageCount) {
        // Fills cacheValidMinutes with 10 when the caller gives none.
        this(adSource, adId, imageCount, 10);
    }
    
    public FeedAdOptions(int adSource, String adId, int imageCount, int width, int height) {
        // Chains through the 10-minute form first, then sets the inherited width and height on
        // top.
        this(adSource, adId, imageCount, 10);
        this.width = width;
        this.height = height;
    }
}
