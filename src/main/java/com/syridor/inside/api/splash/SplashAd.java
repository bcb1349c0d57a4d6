/*
 * Base for splash ads that wraps platform data of type T with a callback and an autoShow flag,
 * which defaults to true. Subclasses implement showing the ad in a container and destroying it.
 */
package com.syridor.inside.api.splash;

import android.view.ViewGroup;

import com.syridor.inside.api.CachedAd;

/**
 * 开屏广告
 */
public abstract class SplashAd<T> extends CachedAd {
    //广告数据
    protected T adData;
    protected boolean shown;
    //事件回调
    protected SplashAdCallback listener;
    //是否自动展示，默认是true
    public boolean autoShow;

    protected SplashAd(T adData, int source, String slotId, int minutesOfValidity) {
        super(source, slotId, minutesOfValidity);
        this.shown = false;
        this.autoShow = true;
        this.adData = adData;
    }

    /**
     * Adds to CachedAd's check that the ad has not been shown. shown starts false, and no method
     * here sets it.
     */
    @Override
    public boolean isValid() {
        //已展示过的广告不再合法
        return super.isValid() && !this.shown;
    }

    public abstract boolean show(ViewGroup container, boolean autoShow);

    public abstract boolean showInContainer(ViewGroup container);

    public void setAdData(T adData) {
        this.adData = adData;
    }

    public void setListener(SplashAdCallback listener) {
        this.listener = listener;
    }

    public SplashAdCallback getListener() {
        return listener;
    }

    /**
     * 展示广告
     */
    @Override
    public abstract void destroy();


    public T getAdData() {
        return adData;
    }
}
