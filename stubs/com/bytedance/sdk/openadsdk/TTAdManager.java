// Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
