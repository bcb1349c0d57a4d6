// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.fullVideo;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface TTFullVideoAdListener {
    void onFullVideoAdClick();

    void onFullVideoAdShowFail(AdError error);

    void onVideoComplete();

    void onFullVideoAdShow();

    void onRewardVerify(RewardItem item);

    void onSkippedVideo();

    void onFullVideoAdClosed();

    void onVideoError();
}
