// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstandin.AdStandIn;

/** A placeholder splash: fetched, shown in a container, then it counts down and is dismissed. */
public class SplashAD {
    public static final int FETCH_TIMEOUT_CODE = 4011;

    private final Context context;
    private final String slot;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean loaded;
    private boolean dismissed;

    public SplashAD(Context context, String slot, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.slot = slot;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAdOnly() {
        if (AdStandIn.modeOf(slot) == AdStandIn.Mode.SILENT && fetchDelay > 0) {
            AdStandIn.post(() -> listener.onNoAD(new AdError(FETCH_TIMEOUT_CODE, "fetch timeout")), fetchDelay);
        }
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            loaded = true;
            AdStandIn.handOut(this);
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
        }, (code, message) -> listener.onNoAD(new AdError(code, message)));
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdStandIn.load(GDTADManager.getInstance().isInitialized(), slot, () -> {
            loaded = true;
            AdStandIn.handOut(this);
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            showAd(container);
        }, (code, message) -> listener.onNoAD(new AdError(code, message)));
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        View view = AdStandIn.placeholder(context, slot);
        view.setOnClickListener(v -> listener.onADClicked());
        container.addView(view);
        listener.onADPresent();
        listener.onADExposure();
        AdStandIn.afterCountdown(this::dismiss);
    }

    /** Skip or the end of the countdown. */
    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
