/*
 * Load-stage callbacks for reward video: loaded, then cached and ready to show, or failed with a
 * type and message.
 */
package com.syridor.inside.api.reward;

public abstract class RewardAdLoadListener {
    /**
     * 视频广告加载成功
     */
    public abstract void onAdLoaded();
    /**
     * 视频被缓存好，可以显示了
     */
    public abstract void onAdCached();

    /**
     * 广告加载失败
     */
    public abstract void onAdLoadFailed(int type, String message);


}
