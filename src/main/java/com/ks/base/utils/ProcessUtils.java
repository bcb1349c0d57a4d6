/*
 * Looks through ActivityManager's running processes for the one named after the app's package and
 * checks whether it is in the foreground.
 */
package com.ks.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    /**
     * 本应用进程存在且不在前台时返回false，否则返回true
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // A matching process at any importance other than foreground returns false at
                // once; true results when it is foreground or when no process name matches the
                // package.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return false;
            }
        }
        return true;
    }
}
