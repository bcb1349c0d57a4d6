/*
 * Wraps a template rewarded video ad from the SDK behind the shared RewardAd interface, refusing
 * to show near expiry and releasing the SDK ad on destroy.
 */
package com.syridor.inside.gdt.entity;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.syridor.inside.api.reward.RewardAd;

/**
 * 广点通的模板激励视频广告
 */
@Deprecated
public class GdtExpressRewardEntity extends RewardAd<ExpressRewardVideoAD> {
    public GdtExpressRewardEntity(ExpressRewardVideoAD ad, int source, String slotId) {
        super(ad, source, slotId);
    }

    @Override
    public boolean show(Activity activity) {
        boolean showed = false;
        // Shows only with a live activity and at least 1000 ms left before the ad's expire
        // timestamp; with expiry 50000, a call at 49500 returns false.
        if (activity != null && !activity.isFinishing()
                && rewardAd != null && SystemClock.elapsedRealtime() < (rewardAd.getExpireTimestamp() - 1000)) {
            rewardAd.showAD(activity);
            showed = true;
        }
        return showed;
    }

    @Override
    public void destroy() {
        interactionCallback = null;
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }
}
