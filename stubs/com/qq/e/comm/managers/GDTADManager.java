// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private volatile String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Succeeds for any non-empty app id. */
    public boolean initWith(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
