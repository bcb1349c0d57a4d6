// Stand-in for Alibaba's feedback SDK (AliFeedback). Its feedback page is a remote web page that
// can't be reached here: the settings are kept and opening the page is only logged.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static Application application;
    private static String appKey;
    private static String userNick;
    private static int backIcon;
    private static boolean translucent;

    /**
     * The secret argument is dropped here, where the SDK's init takes it together with the key.
     */
    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback page for key " + appKey + " is not available"
                + (application == null ? " (init not called)" : ""));
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setTranslucent(boolean value) {
        translucent = value;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }
}
