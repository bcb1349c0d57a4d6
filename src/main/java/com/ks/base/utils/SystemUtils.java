/*
 * Process, device and formatting helpers. isMainProcess compares the current process name with the
 * application's declared process name and caches the answer for the rest of the process's life.
 * The current name comes from ActivityManager's running-process list, or else from /proc.
 * getLauncherComponent resolves the package's launcher activity, and startLauncherActivity starts
 * it. useDataDirPath is read by StorageUtils.
 */
package com.ks.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SystemUtils {
    public static final boolean isLogEnabled = true;
    public static final boolean isDebugEnabled = true;
    public static final boolean isSafeModeEnabled = true;
    public static final boolean isCrashReportEnabled = true;
    public static final boolean useDataDirPath = true;
    public static final boolean isTestMode = true;
    private static final String TAG = SystemUtils.class.getSimpleName();

    private static volatile Boolean mainProcessCache;
    /**
     * formatTime always uses this fixed UTC+8 zone, whatever the device's time zone.
     */
    private static final TimeZone GMT8_ZONE = TimeZone.getTimeZone("GMT+8");

    private static boolean hasSuPermission(String path) {
        BufferedReader in = null;
        Process process = null;
        InputStreamReader inputStreamReader = null;
        try {
            // In an ls -l line such as -rwsr-xr-x, index 3 is the owner execute slot, so 's'
            // (setuid) or 'x' counts as executable. Any failure returns false.
            process = Runtime.getRuntime().exec("ls -l " + path);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            in = new BufferedReader(inputStreamReader);
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char permission = str.charAt(3);
                return permission == 's' || permission == 'x';
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
            IoUtils.closeQuietly(inputStreamReader, in);
        }
        return false;
    }

    private static String readProcessCmdline(int pid) {
        String processName = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline separates arguments with NUL bytes, and trim strips trailing ones because
            // they sort below the space character. A missing file or a null line throws, the
            // exception is caught, and the name stays "".
            processName = reader.readLine().trim();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        if (mainProcessCache == null) {

            String currentProcessName = getCurrentProcessName(context);
            String packageProcessName = getPackageProcessName(context);


            // If either name cannot be determined, the process counts as not the main one, and
            // that false result is cached as well.
            if (StringUtils2.isAnyEmpty(currentProcessName, packageProcessName)) {
                mainProcessCache = false;
            } else {
                // A secondary process runs under a name such as "pkg:remote" rather than "pkg", so
                // only the main process matches.
                mainProcessCache = currentProcessName.equals(packageProcessName);
            }
        }
        return mainProcessCache;
    }

    public static ComponentName getLauncherComponent(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launcherIntent, 0);
        // Returns null when the package declares no launcher activity; if there are several, the
        // first result is used.
        if (ListUtils.isListEmpty(resolveInfoList)) {
            return null;
        }
        ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    private static String getCurrentProcessName(Context context) {
        if (context == null) {
            return "";
        }
        String processName = findProcessName(context, android.os.Process.myPid());
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessCmdline(android.os.Process.myPid());
        }
        return processName;
    }

    private static String findProcessName(Context context, int pid) {
        if (context == null || pid == 0) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> ps = null;
        try {
            ps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        } catch (Exception e) {
        }
        if (ListUtils.isListEmpty(ps)) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : ps) {
            if (runningAppProcess.pid == pid) {
                return runningAppProcess.processName;
            }
        }
        return "";
    }

    public static String getSystemProperty(String key, String defaultValue) {
        if (android.text.TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection. Any
            // failure, such as a missing class or method, returns defaultValue.
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            final Method getMethod = SystemProperties.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static void startLauncherActivity(Context context) {
        if (context == null) {
            return;
        }
        ComponentName launchComponent = getLauncherComponent(context);
        if (launchComponent == null) {
            return;
        }
        Intent launchIntent = new Intent();
        launchIntent.setComponent(launchComponent);
        // NEW_TASK lets a non-Activity context start the activity; any failure to start it is
        // swallowed by safeStartActivity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, launchIntent);
    }

    private static String getPackageProcessName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            return packageInfo.applicationInfo.processName;
        } catch (Exception e) {
            // Falls back to the package name, which is also an app's default process name.
            return context.getPackageName();
        }
    }

    public static String formatTime(long timestampMs, String format) {
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        // For example, 0 formatted with "yyyy-MM-dd HH:mm" gives "1970-01-01 08:00".
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE);
        sdf.setTimeZone(GMT8_ZONE);
        return sdf.format(new Date(timestampMs));
    }

    public static boolean isDeviceRooted() {
        File file = new File("/system/bin/su");
        if (file.exists() && hasSuPermission("/system/bin/su")) {
            return true;
        }
        file = new File("/system/xbin/su");
        return file.exists() && hasSuPermission("/system/xbin/su");
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        Throwable error = t;
        // Walks the whole cause chain: if any throwable in it is an UnknownHostException, no trace
        // is produced and "" is returned.
        while (error != null) {
            if (error instanceof UnknownHostException) {
                return "";
            }
            error = error.getCause();
        }


        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        if (!StringUtils2.isNumeric(phone)) {
            return false;
        }
        // Any string that StringUtils2.isNumeric accepts and that has 11 or more characters
        // passes, since there is no upper length limit.
        if (phone.length() < 11) {
            return false;
        }
        return true;
    }

    public static boolean safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static long bytesToMb(long byteCount) {
        // Integer division truncates at each step, so 1,572,864 bytes gives 1.
        return byteCount / 1024 / 1024;
    }

    public static long bytesToGb(long byteCount) {
        return byteCount / 1024 / 1024 / 1024;
    }

    public static long bytesToKb(long byteCount) {
        return byteCount / 1024;
    }

    public static long getCurrentDays() {
        long timestamp = System.currentTimeMillis();
        // Counts whole days since the epoch in UTC, so day boundaries do not follow the GMT+8 zone
        // used by formatTime.
        return TimeUnit.MILLISECONDS.toDays(timestamp);
    }

    public static long getBootTime() {
        // Wall-clock boot time is the current time minus the time elapsed since boot, including
        // deep sleep; it shifts if the device clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
