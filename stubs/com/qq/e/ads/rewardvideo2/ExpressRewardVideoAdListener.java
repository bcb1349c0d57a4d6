// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.rewardvideo2;

import com.qq.e.comm.util.AdError;

public interface ExpressRewardVideoAdListener {
    void onAdLoaded();

    void onVideoCached();

    void onShow();

    void onReward();

    void onClose();

    void onError(AdError error);
}
