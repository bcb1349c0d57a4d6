/*
 * Answers questions about the running app and other installed packages through PackageManager:
 * version, label, install times, metadata and whether a package exists. Lookups report failure as
 * null, empty, 0 or -1 instead of throwing. A family of isXxxApp checks compares the running
 * package name against fixed constants, and several product flags build on them or return fixed
 * values. It also starts activities or URLs from a context and tells whether the app is in the
 * foreground. ApplicationHolder must hold the application before most methods run.
 */
package com.ks.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.syridor.common.ApplicationHolder;

import org.json.JSONObject;

import java.util.List;

/**
 * PackageUtils工具类
 */
public class PackageUtils {
    /**
     * Package names compared with the running app's own package name, one per isXxxApp check.
     */
    public static final String PKG_VIDEOMAKER = "com.gardevex.videomaker";
    public static final String PKG_DAKAXIU = "com.jyhy.dakaxiu";
    public static final String PKG_WANTU_KSKS = "com.dorbeno.wantu";
    public static final String PKG_WANTU_INDA = "com.torvitro.wantu";
    public static final String PKG_QIANXUN = "com.rgrg.qianxun";
    public static final String PKG_BBX = "com.dorbeno.bbx";
    public static final String PKG_DAKACAM = "com.ks.dakacam";


    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private PackageUtils() {
    }

    /**
     * 获取安装包名称
     *
     * @return
     */
    public static String getAppName() {
        PackageManager pm = ApplicationHolder.getApplication().getPackageManager();

        // loadLabel resolves the android:label through resources, so it follows the current
        // locale, and falls back to the package name when no label is set.
        return ApplicationHolder.getApplication().getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * 获取安装包versionCode
     *
     * @return eg:100
     */
    public static long getVersionCode(PackageInfo pkgInfo) {
        // Returns -1 for a null PackageInfo. On API 28 and later getLongVersionCode also carries
        // the versionCodeMajor bits in the upper 32 bits; earlier levels only have the int field.
        if (pkgInfo != null) {
            if (Build.VERSION.SDK_INT < 28) {
                return pkgInfo.versionCode;
            } else {
                return pkgInfo.getLongVersionCode();
            }
        }
        return -1;
    }

    /**
     * 获取安装包versionRelease
     *
     * @return eg:1.0.0.0
     */
    public static String getVersionName(PackageInfo pkgInfo) {
        if (pkgInfo != null) {
            return pkgInfo.versionName;
        }
        return null;
    }

    /**
     * 获取当前安装包versionName
     *
     * @return eg:1.0.0.0
     */
    public static String getAppVersionName() {
        // Starts as "" so callers get an empty string when the lookup fails; a package without a
        // versionName still yields null.
        String versionName = "";
        Context ctx = ApplicationHolder.getApplication().getApplicationContext();
        PackageInfo pkgInfo = getPackageInfo(ctx);
        if (pkgInfo != null) {
            versionName = pkgInfo.versionName;
        }
        return versionName;
    }

    /**
     * 获取当前安装包versionCode
     *
     * @return eg:100
     */
    public static int getAppVersionCode() {
        // Reads the int versionCode field on every API level, unlike getVersionCode, and gives 0
        // when the lookup fails.
        int versionCode = 0;
        Context ctx = ApplicationHolder.getApplication().getApplicationContext();
        PackageInfo pkgInfo = getPackageInfo(ctx);
        if (pkgInfo != null) {
            versionCode = pkgInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * 获取当前安装包PackageInfo
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        // Flags 0 asks for the basic fields only (names, versions, install times), with no
        // activities, permissions or signatures.
        int flags = 0;
        return getSelfPackageInfo(ctx, flags);
    }

    /**
     * 获取当前安装包PackageInfo
     *
     * @param flags PackageManager 标志位
     * @return PackageInfo
     */
    private static PackageInfo getSelfPackageInfo(Context ctx, int flags) {
        // A null context falls back to the application. Any exception from the package manager is
        // swallowed and reported as null.
        if (ctx == null) {
            ctx = ApplicationHolder.getApplication();
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(), flags);
                return pkgInfo;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 获取安装包包名
     * 每一个 App 都可以为它的 androidManifest.xml 文件的根元素 <manifest> 指定一符包名
     * 以 Java 语言风格命名,它是 App 在整个系统中的唯一标识符号
     *
     * @return eg:com.dorbeno.wantu
     */
    public static String getPackageName2(Context ctx) {
        // Returns the package name taken from the PackageInfo, or "" when that lookup fails.
        // getMetaData uses it as its lookup key.
        String packageName = "";
        if (ctx == null) {
            ctx = ApplicationHolder.getApplication();
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            packageName = pkgInfo.packageName;
        } catch (RuntimeException e) {
            //忽略
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            //忽略
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 判断当前是否为 com.dorbeno.wantu 包
     *
     * @return
     */
    public static boolean isWantuKsksApp() {
        // Each isXxxApp check below has the same shape: fetch this app's PackageInfo and compare
        // its packageName with one constant, answering false whenever the lookup fails.
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_WANTU_KSKS)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断当前是否为 com.dorbeno.bbx 包
     *
     * @return
     */
    public static boolean isBbxApp() {
        PackageInfo packageInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (packageInfo != null) {
            if (packageInfo.packageName != null && packageInfo.packageName.equals(PKG_BBX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为 com.rgrg.qianxun 包
     *
     * @return
     */
    public static boolean isQianxunApp() {
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_QIANXUN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为 com.jyhy.dakaxiu 包
     *
     * @return
     */
    public static boolean isDakaxiuApp() {
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_DAKAXIU)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为 com.ks.dakacam 包
     *
     * @return
     */
    public static boolean isDakaCamApp() {
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_DAKACAM)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为 com.gardevex.videomaker 包
     *
     * @return
     */
    public static boolean isVideoMakerApp() {
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_VIDEOMAKER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为 com.torvitro.wantu 包
     *
     * @return
     */
    public static boolean isWantuIndaApp() {
        PackageInfo pkgInfo = getPackageInfo(ApplicationHolder.getApplication());
        if (pkgInfo != null) {
            if (pkgInfo.packageName != null && pkgInfo.packageName.equals(PKG_WANTU_INDA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app whose main screen is the cartoon feature alone: com.torvitro.wantu, the package that
     * CartoonRouter gives the new cartoon fragment.
     */
    public static boolean isCartoonOnlyApp() {
        // isCartoonOnlyApp and isCartoonApp resolve to the same isWantuIndaApp test, so a change
        // to PKG_WANTU_INDA moves both.
        return isWantuIndaApp();
    }

    /**
     * Apps that show the cartoon tab instead of cutout in cutout mode.
     */
    public static boolean isCartoonApp() {
        return isWantuIndaApp();
    }

    public static boolean isCartoonVariantApp() {
        // True only for PKG_WANTU_KSKS, the other wantu package.
        return isWantuKsksApp();
    }

    /**
     * The report button has no product restriction; callers also require the cutout_huawei channel.
     */
    public static boolean isReportAllowed() {
        return true;
    }

    /**
     * Cartoon lists are shown in server order.
     */
    public static boolean shouldShuffleList() {
        return false;
    }

    /**
     * Privacy gate for the MAC address in request parameters: true means it is not collected.
     */
    public static boolean isMacRestrictedApp() {
        return true;
    }

    public static boolean isAppInBackground() {
        // Reports true when no ActivityManager is available, or when no process at foreground
        // importance lists this package in its pkgList; one matching entry is enough to give
        // false.
        ActivityManager activityManager = (ActivityManager) ApplicationHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return true;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // result starts true and is only ever cleared, so the scan runs over all processes even
        // after a match.
        boolean result = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeName : appProcess.pkgList) {
                    if (activeName.equals(ApplicationHolder.getApplication().getPackageName())) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public static PackageInfo getPackageInfoSafe(Context context, String pkg, int flags) {
        // Unlike getPackageInfo(Context, String), it checks the context with
        // ApplicationHolder.isContextValid and rejects an empty package name before asking the
        // package manager, and it lets the caller pick flags.
        if (!ApplicationHolder.isContextValid(context) || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(pkg, flags);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取指定包名的PackageInfo
     *
     * @param context 上下文
     * @param pkg 包名
     * @return PackageInfo, 获取失败返回null
     */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        PackageInfo pkgInfo = null;
        try {
            // Catches Throwable, so a null context also ends as a null result after a printed
            // stack trace.
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                pkgInfo = pm.getPackageInfo(pkg, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pkgInfo;
    }


    public static long getFirstInstallTime(Context context) {
        // Epoch milliseconds of the first install on this device; 0 means the lookup failed.
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            return pkgInfo.firstInstallTime;
        }
        return 0;
    }

    public static String getApkSourceDir() {
        String sourceDir = null;
        try {
            // Path of the installed APK file on the device; null if the application info cannot be
            // read.
            sourceDir = ApplicationHolder.getApplication().getApplicationInfo().sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceDir;
    }


    /**
     * 获取App安装和更新时间
     *
     * @param context
     * @return Pair<Long, Long>  first : 安装时间戳， second: 更新时间戳，
     */
    public static Pair<Long, Long> getInstallAndUpdateTime(Context context) {
        Pair<Long, Long> timePair = null;
        try {
            // Both values come from one PackageInfo read, in epoch milliseconds; lastUpdateTime
            // equals firstInstallTime until the app is updated. The pair is null on any failure,
            // including a null context.
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            long installTime = packageInfo.firstInstallTime;
            long updateTime = packageInfo.lastUpdateTime;
            timePair = new Pair<>(installTime, updateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timePair;
    }

    /**
     * 获取某个应用的Json格式版本
     * @param context 上下文
     * @param pkg 包名
     * @return 返回Json:{"versionCode" : int, "versionName": String} 或者空字段
     */
    public static String getPackageVersionJson(Context context, String pkg) {
        String json = "";

        if (context != null && !TextUtils.isEmpty(pkg)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("versionCode", pkgInfo.versionCode);
                jsonObj.put("versionName", pkgInfo.versionName);

                json = jsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 获取当前应用的meta data的值
     *
     * @param context
     * @param key 字段名
     * @return
     */
    public static String getMetaData(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            ApplicationInfo appInfo = null;
            try {
                // Any exception from this lookup, including one caused by getPackageName2
                // returning "", ends the method with "".
                appInfo = context.getPackageManager().
                    getApplicationInfo(getPackageName2(context), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            if (null != appInfo) {
                if (null != appInfo.metaData && appInfo.metaData.containsKey(key)) {
                    String appName = appInfo.metaData.getString(key);
                    // A value declared as an integer is not a String, so getString gives null and
                    // the int branch returns its digits: 123 becomes "123". An empty string value
                    // also falls through to getInt and yields "0".
                    if (!TextUtils.isEmpty(appName))
                        return appName;
                    return appInfo.metaData.getInt(key) + "";
                }
            }

        }
        return "";
    }

    /**
     * 判断应用是否安装
     * @param packageName 应用包名
     * @return
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        //通过包名获取包信息
        try {
            // Any failure, including a package that is not installed, counts as not installed.
            packageInfo = ApplicationHolder.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        //没有安装
        return packageInfo != null;
    }

    /**
     * 通过intent传递Activity
     * @param packageName 应用包名
     * @param activityName activity名称
     * @return 是否启动app
     */
    public static boolean startActivity(String packageName, String activityName) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(packageName, activityName);
            // Returns true once the start call returns without throwing; an unknown package or
            // activity throws and gives false.
            ApplicationHolder.getApplication().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uri打开指定url
     * @param url 链接
     * @param context
     * @return
     */
    public static boolean openUrl(String url, Context context) {
        try {
            Intent visitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-Activity context be passed. When no app can handle the URL, the
            // start throws and false is returned.
            visitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(visitIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
