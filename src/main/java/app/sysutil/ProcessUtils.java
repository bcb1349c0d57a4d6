/*
 * Answers questions about the running process from ActivityManager's list of running app
 * processes. currentProcessName finds this process's entry by its pid through processNameByPid.
 * isMainProcess compares that name with the package name. isAppForeground scans the same list for
 * entries named exactly like the package. The name lookups return an empty string when they fail
 * or find nothing.
 */
package app.sysutil;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {

    /**
     *  判断app是否处于前台
     */
    public static boolean isAppForeground(Context mContext){
        if (mContext == null) return false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;
        // Starts true and becomes false at the first entry named after the package whose
        // importance is not IMPORTANCE_FOREGROUND; if no entry has that name, the method returns
        // true.
        boolean background = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    background = false;
                    break;
                }
            }
        }
        return background;
    }

    /**
     * 获取当前的进程名称
     */
    public static String currentProcessName(Context context){
        if (context == null) return "";
        String processName = "";
        try {
            // myPid is this process's own id, so this resolves the name of the process the code is
            // running in.
            processName = processNameByPid(context, android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 通过进程id获取进程名称
     */
    public static String processNameByPid(Context context, int pid){
        if (context == null) return "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            // A null or empty list, or no entry with this pid, gives an empty string; null entries
            // are skipped while scanning.
            if (runningAppProcesses == null || runningAppProcesses.size() == 0) return "";
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo != null) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断当前进程是否是应用的主进程
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) return false;
        try {
            // An app's default process is named after its package; a secondary process such as
            // "package:remote" compares unequal, and so does the empty name from a failed lookup.
            return TextUtils.equals(context.getPackageName(), currentProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
