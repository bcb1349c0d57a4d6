// Stand-in for the face-liveness (bytedcertsdk) SDK's UI helper.
package com.bytedance.labcv.bytedcertsdk.utils;

import android.app.Activity;
import android.graphics.Color;

public class UiUtils {
    public static void changeStatusBarColor(String color, Activity activity) {
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }
}
