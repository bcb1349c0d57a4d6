// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api;

import android.content.Context;
import android.text.TextUtils;

/** The mediation config counts as loaded once the SDK was started with an app id. */
public class TTMediationAdSdk {
    private static volatile String appId;

    public static void initialize(Context context, TTAdConfig config) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            throw new IllegalArgumentException("appId is empty");
        }
        appId = config.getAppId();
    }

    public static boolean configLoadSuccess() {
        return appId != null;
    }

    /**
     * Before initialize this drops the callback; the real SDK calls it once the config loads.
     */
    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        if (configLoadSuccess()) {
            callback.configLoad();
        }
    }
}
