// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstandin.AdStandIn;

public class ExpressRewardVideoAD {
    private final String slot;
    private final ExpressRewardVideoAdListener listener;
    private long expireTimestamp;

    public ExpressRewardVideoAD(Activity activity, String slot, ExpressRewardVideoAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            AdStandIn.handOut(this);
            if (listener != null) {
                listener.onAdLoaded();
                listener.onVideoCached();
            }
        }, (code, message) -> {
            if (listener != null) {
                listener.onError(new AdError(code, message));
            }
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD(Activity activity) {
        if (listener != null) {
            listener.onShow();
        }
    }

    public void destroy() {
    }
}
