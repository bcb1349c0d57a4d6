/*
 * Routes custom-face actions to whatever ICustomService is registered at "/customFace/service",
 * looking it up afresh on each call. Opening the page, polling, fetching the fragment and
 * releasing all become no-ops without the service. getCustomFaceFragment returns null in that
 * case.
 */
package com.ks.base.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Static access to the custom face service resolved through ARouter; calls are skipped when the
 * service is not available.
 */
public class CustomServiceHelper {

    public static void showCustomFace(FragmentActivity activity) {
        ICustomService service = getCustomService();
        if (service != null) {
            service.openCustomPage(activity);
        }
    }

    public static void preloadCustomFace() {
        ICustomService service = getCustomService();
        if (service != null) {
            // Preloading is done by asking the service to poll the making order.
            service.pollMakingOrder();
        }
    }

    public static Fragment getCustomFaceFragment() {
        ICustomService service = getCustomService();
        // Null when the service is absent, so callers must check before adding the fragment to a
        // transaction.
        return service != null ? service.getCustomFragment() : null;
    }

    public static void releaseCustomFace() {
        ICustomService service = getCustomService();
        if (service != null) {
            service.release();
        }
    }

    private static ICustomService getCustomService() {
        return (ICustomService) ARouter.getInstance()
                .build("/customFace/service")
                .navigation();
    }
}
