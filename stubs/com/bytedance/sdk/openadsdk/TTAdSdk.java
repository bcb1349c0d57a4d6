// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static volatile String appId;

    /** Succeeds for any non-empty app id; an empty one fails as the SDK does. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            callback.fail(4000, "appId is empty");
            return;
        }
        appId = config.getAppId();
        callback.success();
    }

    public static boolean isInitSuccess() {
        return appId != null;
    }

    /** The app id the SDK was started with, or null. */
    public static String getAppId() {
        return appId;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
