// Stand-in for Umeng analytics' MobclickAgent. Nothing is sent anywhere: events are only written
// to the log when UMConfigure.setLogEnabled(true) was called.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /** Takes values of any type: one caller passes a HashMap<String, Object>. */
    public static void onEvent(Context context, String eventId, Map<String, ?> attributes) {
        if (UMConfigure.isLogEnabled()) {
            Log.d("MobclickAgent", "event " + eventId + (attributes == null ? "" : " " + attributes));
        }
    }

    public static void setPageCollectionMode(PageMode mode) {
        if (UMConfigure.isLogEnabled()) {
            Log.d("MobclickAgent", "page collection mode " + mode);
        }
    }

    public static void onKillProcess(Context context) {
        if (UMConfigure.isLogEnabled()) {
            Log.d("MobclickAgent", "kill process");
        }
    }
}
