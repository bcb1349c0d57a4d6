/*
 * Builds the JSON of app, device and ROM fields that is sent with requests. buildRequestJson adds
 * the url and calls putCommonInfo, which writes app and identifier fields, screen size, time and
 * locale. It then calls putDeviceInfo, which adds build fields and the ROM name and version from
 * putRomInfo. Identifiers and screen size sit in static caches shared by all calls, where an empty
 * string or -1 means not read yet. The ROM fields come from system properties read by reflection,
 * and the device's brand property decides which key holds the version.
 */
package com.ks.base.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.LocaleUtils;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.ScreenUtils;
import com.ks.base.utils.UserAgentUtils;
import com.syridor.common.ApplicationHolder;

import app.cache.CacheUtil;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static volatile JSONObject cachedInfo;
    /**
     * Empty means not fetched yet. Because emptiness is the only test, a fetch that returns empty
     * is repeated on the next request.
     */
    private static String cachedMac = "";
    private static String cachedImei = "";
    private static String cachedDeviceId = "";
    /**
     * -1 means the size has not been read; a failed read leaves it at -1, so the next call tries
     * again.
     */
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;

    /**
     * These are matched against the brand property ignoring case, so the mixed casing here makes
     * no difference.
     */
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_HONOR = "honor";
    private static final String BRAND_COOLPAD = "coolpad";
    private static final String BRAND_LEPHONE = "lephone";
    private static final String BRAND_LETV = "letv";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_GIONEE = "gionee";
    private static final String BRAND_KOOBEE = "koobee";
    private static final String BRAND_MEIZU = "Meizu";
    private static final String BRAND_XIAOMI = "Xiaomi";

    /**
     * Property keys read through getSystemProperty: one for the brand and one per ROM for its
     * version text.
     */
    private static final String PROP_EMUI_VERSION_ALT = "ro.build.version.emui";
    private static final String PROP_BUILD_DISPLAY_ID_ALT = "ro.build.display.id";
    private static final String PROP_SYSTEM_VERSION = "ro.product.system.version";
    private static final String PROP_LETV_VERSION = "ro.letv.release.version";
    private static final String PROP_UI_VERSION = "ro.build.uiversion";
    private static final String PROP_OPPO_ROM_VERSION = "ro.build.version.opporom";
    private static final String PROP_VIVO_DISPLAY_ID = "ro.vivo.os.build.display.id";
    private static final String PROP_BRAND = "ro.product.brand";
    private static final String PROP_BUILD_DISPLAY_ID = "ro.build.display.id";
    private static final String PROP_INCREMENTAL_VERSION = "ro.build.version.incremental";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";

    private static final String ROM_DIDO = "Dido";

    private static final String ROM_MIUI = "MIUI";
    private static final String ROM_AMIGO = "Amigo";
    private static final String ROM_COOLUI = "CoolUI";
    private static final String ROM_EUI = "EUI";
    private static final String ROM_EMUI = "EMUI";
    private static final String ROM_COLOROS = "Color OS";
    private static final String ROM_EMUI_HUAWEI = "EMUI";
    private static final String ROM_FUNTOUCH = "Funtouch OS";
    private static final String ROM_LE_360UI = "LE_360UI";
    private static final String ROM_FLYME = "Flyme OS";

    /**
     * JSON keys that putRomInfo writes; unknown brands get both keys with empty values.
     */
    public static final String KEY_ROM_OS_NAME = "romOsName";
    public static final String KEY_ROM_OS_VERSION = "romOsVersion";

    /**
     * 拼接请求统计数据
     */
    public static JSONObject buildRequestJson(String url) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The url key is set only for a non-null url. The url is passed on either way, because
        // putCommonInfo uses it to decide whether the IMEI may be fetched fresh.
        if (url != null){
            jsonObject.put("url", url);
        }

        putCommonInfo(jsonObject,url);

        return jsonObject;
    }

    /**
     * 通用信息
     */
    private static void putCommonInfo(JSONObject jsonObject,String url) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // Used directly below, so an application must be registered in ApplicationHolder before
        // request JSON is built; a null here throws NullPointerException at getPackageName.
        Context context = ApplicationHolder.getApplication();
        String channelName = ChannelUtils.getChannel();

        // The put calls below may throw JSONException, which buildRequestJson passes up to its
        // caller.
        jsonObject.put("packageName", context.getPackageName());
        jsonObject.put("appVersion", PackageUtils.getAppVersionName());
        jsonObject.put("appCode", PackageUtils.getAppVersionCode());
        jsonObject.put("platform", getOsName());
        jsonObject.put("osSdk", Build.VERSION.SDK_INT);
        jsonObject.put("originalChannel", channelName);

        // On restricted channels the IMEI comes from memory, then from the default cache. It is
        // fetched from the device only on the config request, and only if both are empty.
        if (ChannelUtils.isRestrictedChannel()) {
            if (TextUtils.isEmpty(cachedImei)) {
                // 内存没有数据 从CacheUtil中获取
                cachedImei = CacheUtil.getStringFromDefault("imei", "");
            }
            // For example, a url ending in /a/base2/config?v=2 contains the path and may fetch;
            // any other url sends whatever was cached, possibly empty.
            if (!TextUtils.isEmpty(url) && url.contains("/a/base2/config")) {// 只要当前的url是/a/base2/config接口那么就更新信息
                // 缓存没有数据 从DeviceIdUtils中获取
                if (TextUtils.isEmpty(cachedImei)) {
                    cachedImei = com.ks.base.utils.DeviceInfo.fetchImei(context, "");
                }
            }
            jsonObject.put("imei", cachedImei);
        } else {
            //获取imei
            String imei = com.ks.base.utils.DeviceInfo.fetchImei(context, "");
            jsonObject.put("imei", imei);
        }

        // The mac key is written only when neither the app nor the channel is restricted;
        // otherwise it is absent rather than empty.
        if (!PackageUtils.isMacRestrictedApp() && !ChannelUtils.isRestrictedChannel()) {
            if (TextUtils.isEmpty(cachedMac)) {
                //获取mac
                cachedMac = com.ks.base.utils.DeviceInfo.fetchMacAddress(context, "");
            }
            jsonObject.put("mac", cachedMac);
        }

        // Fetched once per process and reused, subject to the retry on empty values noted at the
        // fields.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            //获取androidId
            cachedDeviceId = com.ks.base.utils.DeviceInfo.getAndroidId(context, "");
        }
        jsonObject.put("deviceId", cachedDeviceId);
        // oaid comes only from the stored value and is never fetched here, so it is whatever was
        // saved under that key.
        String oaid = CacheUtil.getStringValue("app_oaId_value");
        jsonObject.put("oaid", oaid);
        jsonObject.put("height", getScreenHeight());
        jsonObject.put("width", getScreenWidth());
        jsonObject.put("install", getInstallTime(context));
        // Seconds, not milliseconds: 1700000123456 ms becomes 1700000123.
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        jsonObject.put("ua", UserAgentUtils.getUserAgent(context));

        Locale appLocale = LocaleUtils.getAppLocale();
        // Locale.toString joins language and country with an underscore, such as zh_CN, and CN
        // goes into countryCode.
        jsonObject.put("language", appLocale.toString());
        jsonObject.put("countryCode", appLocale.getCountry());

        // Device and ROM keys are added after the common ones, and any failure there is contained
        // inside putDeviceInfo.
        putDeviceInfo(jsonObject);
    }

    /**
     * 存json格式设备数据
     */
    public static void putDeviceInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Any exception is printed and swallowed, so keys put before the failure stay and the ones
        // after it are missing.
        try {
            jsonObject.put("brand", getBrand());
            jsonObject.put("model", getModel());
            jsonObject.put("oem", getManufacturer());
            jsonObject.put("os", getOsName());
            jsonObject.put("osv", getOsVersion());
            putRomInfo(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 厂商
     */
    public static String getManufacturer() {
        // The empty default is returned only if reading the Build field throws.
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * 系统名称
     */
    public static String getOsName() {
        // Fixed string, written as both platform and os.
        return "Android";
    }

    /**
     * 系统版本
     */
    public static String getOsVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 当前型号
     */
    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 获取品牌
     */
    public static String getBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brand;
    }

    /**
     * 获取安装时间
     */
    public static long getInstallTime(Context context) {
        // firstInstallTime is in milliseconds since the epoch; 0 means the package info could not
        // be read.
        PackageInfo packageInfo = getSelfPackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.firstInstallTime;
        }
        return 0;
    }

    /**
     * 获取自身安装信息
     */
    public static PackageInfo getSelfPackageInfo(Context context) {
        if (context != null) {
            // Flags 0 asks for no optional sections, which is enough for the install time.
            return getPackageInfo2(context, context.getPackageName(), 0);
        }
        return null;
    }

    /**
     * 获取PackageManager信息
     */
    public static PackageInfo getPackageInfo2(Context context, String pkg, int flags) {
        // An empty package name, a null context or an unknown package all give null, because the
        // exceptions are caught.
        if (!TextUtils.isEmpty(pkg)) {
            try {
                PackageManager pm = context.getPackageManager();
                return pm.getPackageInfo(pkg, flags);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取当前屏幕分辨率宽度
     */
    private static int getScreenWidth() {
        // A successful read stays cached for the process, so a later change in screen size is not
        // seen.
        if (cachedWidth == -1) {
            try {
                cachedWidth = ScreenUtils.getScreenWidth();
                return cachedWidth;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        return cachedWidth;
    }

    /**
     * 获取当前屏幕分辨率高度
     */
    private static int getScreenHeight() {
        // Same caching as the width, but the two are cached separately, so one can be set while
        // the other is still -1.
        if (cachedHeight == -1) {
            try {
                cachedHeight = ScreenUtils.getScreenHeight();
                return cachedHeight;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        return cachedHeight;
    }

    /**
     * 存json格式ROM数据
     */
    public static void putRomInfo(JSONObject jsonObject) {
        // The first brand that matches wins. Each isBrand call re-reads the brand property by
        // reflection, so a device of none of the listed brands costs 11 reads before reaching the
        // empty fallback.
        if (jsonObject == null) {
            return;
        }

        try {
            if (isBrand(BRAND_VIVO)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_FUNTOUCH);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_VIVO_DISPLAY_ID)));
            } else if (isBrand(BRAND_OPPO)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_COLOROS);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_OPPO_ROM_VERSION)));
            } else if (isBrand(BRAND_HUAWEI)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_EMUI_HUAWEI);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_EMUI_VERSION)));
            } else if (isBrand(BRAND_HONOR)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_EMUI_HUAWEI);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_EMUI_VERSION)));
            } else if (isBrand(BRAND_XIAOMI)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_MIUI);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_INCREMENTAL_VERSION)));
            } else if (isBrand(BRAND_GIONEE)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_AMIGO);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_BUILD_DISPLAY_ID_ALT)));
            } else if (isBrand(BRAND_MEIZU)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_FLYME);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_BUILD_DISPLAY_ID)));
            } else if (isBrand(BRAND_KOOBEE)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_DIDO);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_SYSTEM_VERSION)));
            } else if (isBrand(BRAND_LEPHONE)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_LE_360UI);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_UI_VERSION)));
            } else if (isBrand(BRAND_LETV)) {
                jsonObject.put(KEY_ROM_OS_NAME, ROM_EUI);
                jsonObject.put(KEY_ROM_OS_VERSION, extractVersionNumber(getSystemProperty(PROP_LETV_VERSION)));
            } else if (isBrand(BRAND_COOLPAD)) {
                // This brand has no version property, so its version is always empty.
                jsonObject.put(KEY_ROM_OS_NAME, ROM_COOLUI);
                jsonObject.put(KEY_ROM_OS_VERSION, "");
            } else {
                jsonObject.put(KEY_ROM_OS_NAME, "");
                jsonObject.put(KEY_ROM_OS_VERSION, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取ROM信息 不包括部分国外手机
     */
    public static Pair<String, String> getRomNameAndVersion() {
        // Holds the same brand-to-ROM mapping as putRomInfo; if one changes without the other, the
        // JSON fields and this Pair disagree.
        if (isBrand(BRAND_VIVO)) {
            return new Pair<>(ROM_FUNTOUCH, extractVersionNumber(getSystemProperty(PROP_VIVO_DISPLAY_ID)));
        } else if (isBrand(BRAND_OPPO)) {
            return new Pair<>(ROM_COLOROS, extractVersionNumber(getSystemProperty(PROP_OPPO_ROM_VERSION)));
        } else if (isBrand(BRAND_HUAWEI)) {
            return new Pair<>(ROM_EMUI_HUAWEI, extractVersionNumber(getSystemProperty(PROP_EMUI_VERSION)));
        } else if (isBrand(BRAND_HONOR)) {
            return new Pair<>(ROM_EMUI_HUAWEI, extractVersionNumber(getSystemProperty(PROP_EMUI_VERSION)));
        } else if (isBrand(BRAND_XIAOMI)) {
            return new Pair<>(ROM_MIUI, extractVersionNumber(getSystemProperty(PROP_INCREMENTAL_VERSION)));
        } else if (isBrand(BRAND_GIONEE)) {
            return new Pair<>(ROM_AMIGO, extractVersionNumber(getSystemProperty(PROP_BUILD_DISPLAY_ID_ALT)));
        } else if (isBrand(BRAND_MEIZU)) {
            return new Pair<>(ROM_FLYME, extractVersionNumber(getSystemProperty(PROP_BUILD_DISPLAY_ID)));
        } else if (isBrand(BRAND_KOOBEE)) {
            return new Pair<>(ROM_DIDO, extractVersionNumber(getSystemProperty(PROP_SYSTEM_VERSION)));
        } else if (isBrand(BRAND_LEPHONE)) {
            return new Pair<>(ROM_LE_360UI, extractVersionNumber(getSystemProperty(PROP_UI_VERSION)));
        } else if (isBrand(BRAND_LETV)) {
            return new Pair<>(ROM_EUI, extractVersionNumber(getSystemProperty(PROP_LETV_VERSION)));
        } else if (isBrand(BRAND_COOLPAD)) {
            return new Pair<>(ROM_COOLUI, "");
        }

        //第一个为ROM名称，第二个为版本（从第一个数字开始截取）
        return new Pair<>("", "");
    }

    /**
     * 获取字符串中从第一个数字开始的部分
     */
    private static String extractVersionNumber(String version) {
        // Traces: OS_9.1.0 starts at index 3 and gives 9.1.0; text with no digit keeps start at 0
        // and comes back whole; null or empty gives empty.
        String result = "";
        if (TextUtils.isEmpty(version)) {
            return result;
        }
        try {
            int start = 0;
            for (int i = 0; i < version.length(); i++) {
                char character = version.charAt(i);
                if (Character.isDigit(character)) {
                    start = i;
                    break;
                }
            }
            result = version.substring(start);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 品牌相等不区分大小写
     */
    private static boolean isBrand(String brand) {
        // Reads the property fresh each time; a null or empty value matches no brand.
        String value = getSystemProperty(PROP_BRAND);
        if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(brand)) {
            return true;
        }
        return false;
    }

    /**
     * 获取属性值
     */
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection; any lookup or
            // invoke failure is printed and yields null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            value = (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
