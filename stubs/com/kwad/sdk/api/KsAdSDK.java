// Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: loads no real ad (see adstandin.AdStandIn).
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {
    private static volatile boolean started;

    public static boolean init(Context context, SdkConfig config) {
        started = config != null && !TextUtils.isEmpty(config.appId);
        return started;
    }

    /** Null until the SDK was started, as the SDK does. */
    public static KsLoadManager getLoadManager() {
        return started ? new KsLoadManager() : null;
    }
}
