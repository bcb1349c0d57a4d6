// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstandin.AdStandIn;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String slot;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String slot, NativeADUnifiedListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            // Always exactly max(count, 1) ads in this stub; the real SDK may return fewer.
            for (int i = 0; i < Math.max(count, 1); i++) {
                ads.add(AdStandIn.handOut(new NativeUnifiedADData(slot)));
            }
            listener.onADLoaded(ads);
        }, (code, message) -> listener.onNoAD(new AdError(code, message)));
    }
}
