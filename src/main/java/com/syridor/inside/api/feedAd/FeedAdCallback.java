package com.syridor.inside.api.feedAd;

/**
 * <信息流广告事件监听器>
 */
public abstract class FeedAdCallback {
    
    /**
     * <广告展示>
     */
    public void onAdShow() {
    }
    
    /**
     * <广告关闭按钮点击>
     */
    public void onAdClose() {
    }
    
    /**
     * <不再展现事件>
     */
    public void onAdSkip() {
    }
    
    /**
     * <广告点击>
     */
    public void onAdClick() {
    }
    
    /**
     * <模板广告渲染完成>
     */
    public void onAdRender() {
    }
    
    /**
     * <广告出错>
     */
    public void onAdError(String error) {
    }
    
    /**
     * <视频播放完成>
     */
    public void onAdFinish() {
    }
}
