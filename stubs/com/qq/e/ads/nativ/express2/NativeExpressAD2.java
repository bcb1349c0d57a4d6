// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstandin.AdStandIn;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {
    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final String slot;
    private final AdLoadListener listener;

    public NativeExpressAD2(Context context, String slot, AdLoadListener listener) {
        this.context = context;
        this.slot = slot;
        this.listener = listener;
    }

    public void setAdSize(int width, int height) {
    }

    public void setVideoOption2(VideoOption2 option) {
    }

    public void loadAd(int count) {
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            List<NativeExpressADData2> ads = new ArrayList<>();
            // Always exactly max(count, 1) ads here; the real SDK may return fewer.
            for (int i = 0; i < Math.max(count, 1); i++) {
                ads.add(AdStandIn.handOut(new NativeExpressADData2(context, slot)));
            }
            listener.onLoadSuccess(ads);
        }, (code, message) -> listener.onNoAD(new AdError(code, message)));
    }
}
