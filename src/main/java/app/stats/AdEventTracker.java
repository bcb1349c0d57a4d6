/*
 * Sends one analytics event to MobclickAgent, named by gluing a status onto an event string. It
 * logs that name, and also the map parameters when any are given.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.syridor.common.VideoLogger;

import java.util.HashMap;

public class AdEventTracker {
    private static String TAG = "AdUmengStaticUtil";

    public static void onEventWithMap(Context context, String event, String status, HashMap map) {
        String param;
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }

        if (!TextUtils.isEmpty(status)) {
            // No separator is inserted: event "click" with status "show" becomes "clickshow".
            param = new StringBuilder(event).append(status).toString();
        } else {
            param = event;
        }
        VideoLogger.infoTagged(TAG, param);
        // An empty map is treated like null, and the event is sent without parameters.
        if (map == null || map.size() == 0) {
            MobclickAgent.onEvent(context, param);
        } else {
            MobclickAgent.onEvent(context, param, map);
            VideoLogger.warn(TAG, map);
        }
    }

    public static void onEvent(Context context, String event, String status) {
        onEventWithMap(context, event, status, null);
    }

}
