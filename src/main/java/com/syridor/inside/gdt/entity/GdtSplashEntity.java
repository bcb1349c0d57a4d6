/*
 * Shows an SDK splash ad in a caller-supplied container through the SplashAd interface, marks it
 * shown, and drops its references on destroy.
 */
package com.syridor.inside.gdt.entity;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.syridor.inside.api.splash.SplashAd;
import com.syridor.inside.api.splash.SplashAdCallback;

public class GdtSplashEntity extends SplashAd<SplashAD> {
    public GdtSplashEntity(SplashAD ad, int source, String slotId, int minutesOfValidity) {
        super(ad, source, slotId, minutesOfValidity);
    }

    @Override
    public boolean showInContainer(ViewGroup container) {
        return show(container, false);
    }

    @Override
    public boolean show(ViewGroup container, boolean fullClick) {
        if (container != null) {
            // The container is cleared even when there is no ad, so a call after destroy empties
            // the container and returns false.
            container.removeAllViews();
            if (adData != null) {
               adData.showAd(container);
               shown = true;
               return true;
            }
        }
        return false;
    }

    @Override
    public void setListener(SplashAdCallback listener) {
        super.setListener(listener);
    }

    @Override
    public void destroy() {
        // After this, show returns false and no listener is kept.
        listener = null;
        adData = null;
    }
}
