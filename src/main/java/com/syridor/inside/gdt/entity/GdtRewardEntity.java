/*
 * Adapts the SDK rewarded video ad to RewardAd: show checks the activity and the time left before
 * displaying, and destroy only drops references.
 */
package com.syridor.inside.gdt.entity;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdListener;

public class GdtRewardEntity extends RewardAd<RewardVideoAD> {
    public GdtRewardEntity(RewardVideoAD ad, int source, String slotId) {
        super(ad, source, slotId);
    }

    @Override
    public boolean show(Activity activity) {
        boolean showed = false;
        // With expire timestamp 20000, a show at elapsed time 18999 proceeds, while 19000 or later
        // returns false without showing.
        if (activity != null && !activity.isFinishing()
                && rewardAd != null && SystemClock.elapsedRealtime() < (rewardAd.getExpireTimestamp() - 1000)) {
            rewardAd.showAD(activity);
            showed = true;
        }
        return showed;
    }

    @Override
    public void setInteractionCallback(RewardAdListener interactionCallback) {
        this.interactionCallback = interactionCallback;
    }

    @Override
    public void destroy() {
        // The SDK ad's own destroy is not called here; the entity forgets the ad and callback, so
        // later show calls return false.
        interactionCallback = null;
        rewardAd = null;
    }
}
