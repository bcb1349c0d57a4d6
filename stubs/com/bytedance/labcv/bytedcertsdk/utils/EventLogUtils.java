// Stand-in for the face-liveness (bytedcertsdk) SDK's event reporting: writes each event to the log.
package com.bytedance.labcv.bytedcertsdk.utils;

import android.util.Log;

import java.util.HashMap;

public class EventLogUtils {
    public static void onEvent(String event, HashMap<String, String> params) {
        Log.i("BytedCert", event + " " + params);
    }
}
