// Stand-in for Umeng's AnalyticsConfig. No Umeng channel is configured here, so getChannel gives
// null and callers fall back to the manifest's UMENG_CHANNEL meta-data.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        return null;
    }
}
