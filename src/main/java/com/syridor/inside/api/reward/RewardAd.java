/*
 * Base for reward video ads that wraps a platform object of type T and tracks load, cache and
 * shown state next to the interaction listener. Loaders set adLoaded and videoCached through the
 * setters as platform events arrive. isValid combines these flags with CachedAd's own check, so an
 * ad counts as usable only once its video is cached and before it has been shown.
 */
package com.syridor.inside.api.reward;

import android.app.Activity;

import com.syridor.inside.api.CachedAd;
import com.syridor.inside.utils.AppLogger;

/**
 * 激励视频广告
 */
public abstract class RewardAd<T> extends CachedAd {
    protected String tag;
    private boolean adLoaded;
    private boolean videoCached;
    protected boolean shown;

    protected RewardAdListener interactionCallback;
    protected T rewardAd;

    protected RewardAd(T rewardAd, int source, String slotId, int minutesOfValidity) {
        super(source, slotId, minutesOfValidity);
        this.tag = "RewardVideoAd";
        this.adLoaded = false;
        this.videoCached = false;
        this.shown = false;
        this.rewardAd = rewardAd;
    }

    protected RewardAd(T rewardAd, int source, String slotId) {
        // Without a validity argument, the window is 10 minutes.
        this(rewardAd, source, slotId, 10);
    }

    public void setInteractionCallback(RewardAdListener interactionCallback) {
        this.interactionCallback = interactionCallback;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void setRewardAd(T rewardAd) {
        this.rewardAd = rewardAd;
    }

    public void setVideoCached(boolean videoCached) {
        this.videoCached = videoCached;
        AppLogger.info("RewardVideoAd setVideoCached " + videoCached);
    }

    public abstract boolean show(Activity activity);

    /**
     * adLoaded plays no part in this check, so an ad that is loaded but not yet cached is still
     * invalid.
     */
    @Override
    public boolean isValid() {
        //视频缓存完成且未展示过才是合法的广告
        return super.isValid() && this.videoCached && !this.shown;
    }

    public boolean isVideoCached() {
        return this.videoCached;
    }

    public boolean isAdLoaded() {
        return this.adLoaded;
    }

    public RewardAdListener getInteractionCallback() {
        return this.interactionCallback;
    }

    public T getRewardAd() {
        return this.rewardAd;
    }
}
