/*
 * Base for banner ads that wrap a third-party banner object of type T and pass a fixed 20 to
 * CachedAd, in the slot where other ad types pass validMinutes.
 */
package com.syridor.inside.api.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syridor.inside.api.CachedAd;

/**
 * Banner广告基类
 */
public abstract class BannerAd<T> extends CachedAd {
    
    public ViewGroup container;
    
    public T thirdAd;
    
    protected BannerAd(T thirdBannerAd, int adType, String slotId) {
        super(adType, slotId, 20);
        this.thirdAd = thirdBannerAd;
        this.container = container;
    }
    
    /**
     * 设置广告事件监听器
     */
    public abstract void setAdListener(BannerAdListener adListener);
    
    /**
     * 调用sdk接口销毁广告
     */
    public abstract void render();
    
    /**
     * 获取广告view
     */
    public abstract View createView(Context context);
    
    /**
     * 获取广告对象
     */
    public T getThirdAd() {
        // Same value as the public thirdAd field, which callers may also reassign directly.
        return thirdAd;
    }
    
}
