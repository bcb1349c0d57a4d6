/*
 * Base for interstitial ads that holds the platform's ad data of type T, the event callback and
 * the shown and cached flags. Subclasses implement setListener, show and destroy, and the validity
 * window is passed on to CachedAd.
 */
package com.syridor.inside.api.insertAd;

import android.app.Activity;

import com.syridor.inside.api.CachedAd;

/**
 * 插屏广告
 */
public abstract class InsertAd<T> extends CachedAd {
    protected InsertAdCallback listener;
    public boolean shown;
    //广告数据
    public T adData;
    public int minutesOfValidity;
    public boolean cached;

    protected InsertAd(int source, String slotId, int minutesOfValidity) {
        super(source, slotId, minutesOfValidity);
    }
    /**
     * Without a validity argument, the window is 15 minutes.
     */
    protected InsertAd(int source, String slotId) {
        super(source, slotId, 15);
    }

    public abstract void setListener(InsertAdCallback listener);

    public InsertAdCallback getListener() {
        return listener;
    }

    /**
     * 展示广告
     */
    @Override
    public abstract void destroy();

    /**
     * 展示广告
     * @param activity 当前展示广告的activity
     */
    public abstract boolean show(Activity activity);

}
