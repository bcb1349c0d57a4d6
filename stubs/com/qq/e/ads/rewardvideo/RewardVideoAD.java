// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstandin.AdStandIn;

import java.util.HashMap;

/** A placeholder reward video: shown when asked; a test completes it (rewarded or not) and closes it. */
public class RewardVideoAD {
    private final String slot;
    private final RewardVideoADListener listener;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String slot, RewardVideoADListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            AdStandIn.handOut(this);
            listener.onADLoad();
            listener.onVideoCached();
        }, (code, message) -> listener.onError(new AdError(code, message)));
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD(Activity activity) {
        listener.onADShow();
        listener.onADExpose();
    }

    public void complete(boolean verified) {
        listener.onVideoComplete();
        if (verified) {
            listener.onReward(new HashMap<>());
        }
    }

    public void close() {
        listener.onADClose();
    }
}
