/*
 * Collects facts about the Android device, such as telephony identifiers, network and Bluetooth
 * addresses, display, memory, storage, volume and battery. Each fact comes from its own static
 * method, and most of them return a caller-supplied fallback when the context is null, the lookup
 * throws, or the value comes back empty. The identifier getters for IMEI, MAC, Bluetooth address,
 * Android ID and resolution first consult the persistent store behind CacheUtil. IMEI and MAC also
 * consult the property store behind SysPropUtils, and all of these write a freshly fetched value
 * back so later calls skip the system query. Lower-level fetchers try several sources in a fixed
 * order and normalize addresses to lowercase without colons. Several lookups are gated on
 * SdkFeatures flags.
 */
package com.ks.base.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfo {
    /**
     * In-process memo for getSimSerial, set only from a non-empty result, so an empty or failing
     * lookup is retried on every call and a found serial is returned for the rest of the process.
     */
    private static String cachedSimSerial;

    /**
     * Seeds both the cache and the property store, so the next getMacAddress returns this value
     * without touching the hardware; empty input or a null context is ignored.
     */
    public static void saveMacAddress(Context context, String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && context != null) {
            CacheUtil.putStringToDefault(MAC_KEY, macAddress);
            SysPropUtils.putProperty(context, "prop_mac", macAddress);
        }
    }

    /**
     * Resolves the IMEI in three tiers: the cache under SYSTEM_IMEI_KEY, then the prop_imei
     * property (copied back into the cache), then a live fetchImei. Only a non-empty live result
     * is written to both stores, so a device with no IMEI goes through all three tiers on every
     * call.
     */
    public static String getImei(Context context, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        String imei = CacheUtil.getStringFromDefault(SYSTEM_IMEI_KEY, "");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String propertyImei = SysPropUtils.getProperty(context, "prop_imei", "");
        if (!TextUtils.isEmpty(propertyImei)) {
            CacheUtil.putStringToDefault(SYSTEM_IMEI_KEY, propertyImei);
            return propertyImei;
        }
        String fetchedImei = fetchImei(context, null);
        if (TextUtils.isEmpty(fetchedImei)) {
            return defaultValue;
        }
        CacheUtil.putStringToDefault(SYSTEM_IMEI_KEY, fetchedImei);
        SysPropUtils.putProperty(context, "prop_imei", fetchedImei);
        return fetchedImei;
    }

    /**
     * Returns the total size of the data partition in bytes as block count times block size; the
     * long accessors are used when SdkFeatures allows, otherwise the int ones.
     */
    public static long getTotalStorage() {
        long totalBlocks;
        long blockSize;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        if (SdkFeatures.hasLongStatFs) {
            totalBlocks = statFs.getBlockCountLong();
            blockSize = statFs.getBlockSizeLong();
        } else {
            totalBlocks = statFs.getBlockSize();
            blockSize = statFs.getBlockCount();
        }
        // The product of the two factors is the same whichever order they were assigned in above,
        // e.g. 4096-byte blocks times 15,000,000 blocks gives 61,440,000,000 bytes.
        return totalBlocks * blockSize;
    }

    /**
     * Asks the telephony service for the device id of slot index 1 through reflection on
     * getDeviceId(int); any failure, including a missing method or null service, falls through to
     * the passed-in value.
     */
    public static String getDeviceIdReflect(Context context, String deviceId) {
        if (context == null) {
            return deviceId;
        }
        String retrievedId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            retrievedId = (String) telephonyManager.getClass().getMethod("getDeviceId", Integer.TYPE).invoke(telephonyManager, 1);
        } catch (Throwable ignored) {
        }
        return TextUtils.isEmpty(retrievedId) ? deviceId : retrievedId;
    }


    private static String cachedImei;

    public static final String IMEI_KEY = "imei";
    /**
     * Last-resort Bluetooth lookup: reads the adapter's private mService field and calls
     * getAddress on it by reflection. A null field value, a missing method or any thrown error
     * yields the fallback.
     */
    private static String getBluetoothAddressReflect(Context context, String fallback) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Field field = BluetoothAdapter.class.getDeclaredField("mService");
            field.setAccessible(true);
            Object obj = field.get(bluetoothAdapter);

            if (obj == null) {
                return fallback;
            }
            Method method = obj.getClass().getMethod("getAddress");
            if (method == null) {
                return fallback;
            }

            Object result = method.invoke(obj);
            if (result != null) {
                return result.toString();
            }
        } catch (Throwable th) {
        }
        return fallback;
    }

    /**
     * Reports stream 1 (STREAM_SYSTEM) volume as "current/max", e.g. "5/7"; an empty string means
     * no context or a failed query.
     */
    public static String getVolumeString(Context context) {
        if (context == null) {
            return "";
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            return audioManager.getStreamVolume(1) + "/" + audioManager.getStreamMaxVolume(1);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * First Bluetooth source: the public adapter address. A null adapter, for example on a device
     * without Bluetooth, or an empty address keeps the fallback.
     */
    private static String getBluetoothAdapterAddress(Context context, String fallback) {
        try {
            String resolved = fallback;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return fallback;
            }
            String address = bluetoothAdapter.getAddress();
            if (!TextUtils.isEmpty(address)) {
                resolved = address;
            }
            return resolved;
        } catch (Throwable th) {
            return fallback;
        }
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info through the application context; a null
     * manager, null info or empty address returns the fallback.
     */
    private static String getWifiMacAddress(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        if (wifiManager == null) {
            return fallback;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.getMacAddress())) {
            return fallback;
        } else {
            return connectionInfo.getMacAddress();
        }
    }

    /**
     * Returns the MEID lowercased, but only when the supportsGetSerial flag is set; otherwise, or
     * when the call throws or returns empty, the default is returned unchanged.
     */
    public static String getMeid3(Context context, String defaultValue) {
        if (context != null && SdkFeatures.supportsGetSerial) {
            String meid = null;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                meid = telephonyManager.getMeid();
            } catch (Throwable th) {
            }

            if (!TextUtils.isEmpty(meid)) {
                return meid.toLowerCase(Locale.US);
            }
            return defaultValue;
        }
        return defaultValue;
    }

    /**
     * Treats a proxy as active only when both http.proxyHost is non-empty and http.proxyPort is
     * set; a missing port becomes "-1" and so counts as no proxy.
     */
    public static boolean isProxyEnabled(Context context) {
        String httpProxyHost = System.getProperty("http.proxyHost");
        String httpProxyPort = System.getProperty("http.proxyPort");
        if (httpProxyPort == null) {
            httpProxyPort = "-1";
        }
        int proxyPort = Integer.parseInt(httpProxyPort);
        if (!TextUtils.isEmpty(httpProxyHost)) {
            if (proxyPort != -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the SIM serial number, memoized in cachedSimSerial after the first non-empty read;
     * the cached value is returned even before the context is checked for the service.
     */
    public static String getSimSerial(Context context, String defaultValue) {
        String serial = null;
        if (context == null) {
            return defaultValue;
        }
        if (!TextUtils.isEmpty(cachedSimSerial)) {
            return cachedSimSerial;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            serial = telephonyManager.getSimSerialNumber();
        } catch (Throwable th) {
        }

        if (!TextUtils.isEmpty(serial)) {
            cachedSimSerial = serial;
            return cachedSimSerial;
        }
        return defaultValue;
    }

    /**
     * Fills a fresh MemoryInfo from the activity service, or returns null when there is no context
     * or no service; callers must handle that null.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Uses Build.getSerial when supportsGetSerial is set, otherwise the static Build.SERIAL field.
     * An empty result, or the literal "unknown" in any case, maps to the default; anything else is
     * lowercased.
     */
    public static String getSerial(String defaultSerial) {
        String serial = null;
        if (SdkFeatures.supportsGetSerial) {
            try {
                serial = Build.getSerial();
            } catch (Throwable th) {
            }
        } else {
            serial = Build.SERIAL;
        }
        if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
            return defaultSerial;
        }
        return serial.toLowerCase(Locale.US);
    }

    /**
     * Same dual write as saveMacAddress, feeding the first two tiers of getImei.
     */
    public static void saveImei(Context context, String str) {
        if (!TextUtils.isEmpty(str) && context != null) {
            CacheUtil.putStringToDefault(SYSTEM_IMEI_KEY, str);
            SysPropUtils.putProperty(context, "prop_imei", str);
        }
    }


    /**
     * Reads the first line of the kernel's wlan0 address file as-is, colons included;
     * normalization is left to fetchMacAddress. A missing file or read error returns the given
     * default.
     */
    private static String readWlanMacFromFile(String str) {
        try {
            File file = new File("/sys/class/net/wlan0/address");
            if (!file.exists()) {
                return str;
            }
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String macLine = bufferedReader.readLine();
            return macLine;
        } catch (Throwable e) {
            e.printStackTrace();
            return str;
        }
    }


    /**
     * Total RAM in bytes: MemoryInfo.totalMem when supportsTotalMem is set, otherwise parsed from
     * /proc/meminfo; 0 for a null context or a failed read.
     */
    public static long getTotalMemory(Context context) {
        long j = 0;
        if (context == null) {
            return 0;
        }
        if (SdkFeatures.supportsTotalMem) {
            ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
            if (memoryInfo != null) {
                j = memoryInfo.totalMem;
            }
            return j;
        }
        return readMemTotal();
    }



    /**
     * Second Bluetooth source: the bluetooth_address secure setting, with any exception turned
     * into the fallback.
     */
    private static String getSettingsBluetoothAddress(Context context, String fallback) {
        try {
            String resolved = fallback;
            String settingsAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            if (!TextUtils.isEmpty(settingsAddress)) {
                resolved = settingsAddress;
            }
            return resolved;
        } catch (Throwable th) {
            return fallback;
        }
    }

    /**
     * Returns the stored address under BLUETOOTH_KEY if present, otherwise resolves it through
     * cacheBluetoothAddress and stores it only when non-empty. The stored form is already
     * lowercased without colons.
     */
    public static String getBluetoothAddress(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        String storedAddress = CacheUtil.getStringValue(BLUETOOTH_KEY);
        if (!TextUtils.isEmpty(storedAddress)) {
            return storedAddress;
        }
        String address = cacheBluetoothAddress(context, null);
        if (TextUtils.isEmpty(address)) {
            return fallback;
        }
        CacheUtil.putStringToDefault(BLUETOOTH_KEY, address);
        return address;
    }

    /**
     * Same three-tier lookup as getImei, keyed by MAC_KEY and prop_mac. A property hit is copied
     * into the cache, and a live fetch is written to both stores.
     */
    public static String getMacAddress(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        String storedMac = CacheUtil.getStringFromDefault(MAC_KEY, "");
        if (!TextUtils.isEmpty(storedMac)) {
            return storedMac;
        }
        String propertyMac = SysPropUtils.getProperty(context, "prop_mac", "");
        if (!TextUtils.isEmpty(propertyMac)) {
            CacheUtil.putStringToDefault(MAC_KEY, propertyMac);
            return propertyMac;
        }
        String fetchedMac = fetchMacAddress(context, null);
        if (TextUtils.isEmpty(fetchedMac)) {
            return fallback;
        }
        CacheUtil.putStringToDefault(MAC_KEY, fetchedMac);
        SysPropUtils.putProperty(context, "prop_mac", fetchedMac);
        return fetchedMac;
    }

    private static final String BLUETOOTH_KEY = "system_bluetooth";
    private static String cachedBluetoothSettingsAddress;

    /**
     * Unlike the IMEI and MAC savers, this writes only to the cache, since getBluetoothAddress
     * never reads the property store.
     */
    public static void saveBluetoothAddress(Context context, String address) {
        if (!TextUtils.isEmpty(address) && context != null) {
            CacheUtil.putStringToDefault(BLUETOOTH_KEY, address);
        }
    }

    // Looks up the address via the adapter, then the secure setting, then the hidden service.
    public static String cacheBluetoothAddress(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            String resolvedAddress = getBluetoothAdapterAddress(context, null);
            if (TextUtils.isEmpty(resolvedAddress)) {
                resolvedAddress = getSettingsBluetoothAddress(context, null);
            }
            if (TextUtils.isEmpty(resolvedAddress)) {
                resolvedAddress = getBluetoothAddressReflect(context, null);
            }
            if (TextUtils.isEmpty(resolvedAddress)) {
                return fallback;
            }
            // Normalizes, e.g. "AA:BB:CC:11:22:33" becomes "aabbcc112233", so values from all
            // three sources share one format.
            String normalizedAddress = resolvedAddress.replaceAll(":", "").toLowerCase(Locale.US);
            StringUtils2.countUniqueChars(normalizedAddress);
            return normalizedAddress;
        } catch (Throwable th) {
        }
        return fallback;
    }

    /**
     * Returns the battery percentage. It first asks BatteryManager for property 4 (capacity in
     * percent) when supported, and accepts it only if positive. Otherwise it reads the sticky
     * BATTERY_CHANGED broadcast, which registerReceiver with a null receiver returns without
     * registering anything.
     */
    public static int getBatteryLevel(Context context, int fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            if (SdkFeatures.supportsBatteryProperty) {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
                int level = batteryManager.getIntProperty(4);
                if (level > 0) {
                    return level;
                }
            }
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryIntent == null) {
                return fallback;
            }
            int level = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", -1);
            if (level > 0 && scale > 0) {
                // Scales the raw level to a percentage with integer division, e.g. level 3 of
                // scale 5 gives 300 / 5 = 60, and level 45 of scale 100 gives 45.
                return (level * 100) / scale;
            }
            return fallback;
        } catch (Throwable th) {
            return fallback;
        }
    }

    private static final String MAC_KEY = "system_mac";

    /**
     * Picks the primary MAC source by flag: the wlan0 network interface or the Wi-Fi manager. It
     * falls back to the sysfs file, then returns the address stripped of colons and lowercased, or
     * the fallback if all sources are empty.
     */
    public static String fetchMacAddress(Context context, String fallback) {
        String macAddress;
        VideoLogger.logObjectTagged("devuser", "getMAC run");
        if (context == null) {
            return fallback;
        }
        if (SdkFeatures.macFromNetworkInterface) {
            macAddress = getWlanMacFromInterface("");
        } else {
            macAddress = getWifiMacAddress(context, "");
        }
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = readWlanMacFromFile("");
        }
        if (TextUtils.isEmpty(macAddress)) {
            return fallback;
        }
        return macAddress.replaceAll(":", "").toLowerCase(Locale.US);
    }


    /**
     * Live IMEI query, memoized in cachedImei. A non-empty result is also stored under IMEI_KEY,
     * which is a different key from the SYSTEM_IMEI_KEY that getImei reads.
     */
    public static String fetchImei(Context context, String fallback) {
        VideoLogger.logObjectTagged("devuser", "getIMEI run");
        if (context == null) {
            return fallback;
        }
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                CacheUtil.putStringToDefault(IMEI_KEY, imei);
            }
        } catch (Throwable th) {
        }

        if (!TextUtils.isEmpty(imei)) {
            cachedImei = imei;
            return cachedImei;
        }
        return fallback;
    }

    /**
     * True only when the SIM state equals 5 (SIM_STATE_READY); a null context, a null service or
     * an exception all give false.
     */
    public static boolean isSimReady(Context context) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager == null) {
                return false;
            }
            if (telephonyManager.getSimState() == 5) {
                z = true;
            }
            return z;
        } catch (Throwable th) {
            return false;
        }
    }


    /**
     * Parses the first line of /proc/meminfo, whose value is in kB. For "MemTotal:  3915636 kB",
     * stripping non-digits leaves 3915636, which times 1024 gives 4009611264 bytes. Any parse or
     * I/O error gives 0.
     */
    private static long readMemTotal() {
        BufferedReader bufferedReader = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 2048);
            String memTotalLine = bufferedReader.readLine();
            int memTotal = Integer.parseInt(memTotalLine.substring(memTotalLine.indexOf("MemTotal:")).replaceAll("\\D+", ""));
            return memTotal * 1024L;
        } catch (Throwable e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * Scans all network interfaces for one named wlan0 and hex-encodes its hardware address
     * without separators. Each byte is formatted as two uppercase digits, e.g. byte -86 becomes
     * "AA", and the whole string is then lowercased.
     */
    private static String getWlanMacFromInterface(String fallback) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if ("wlan0".equals(networkInterface.getName())) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length != 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (byte b : hardwareAddress) {
                            stringBuilder.append(String.format("%02X", b));
                        }
                        return stringBuilder.toString().toLowerCase();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return fallback;
    }

    /**
     * Reads the Android ID from secure settings and lowercases it; a null setting makes
     * toLowerCase throw, which the catch turns into the fallback.
     */
    public static String getAndroidId(Context context, String fallback) {
        VideoLogger.logObjectTagged("devuser", "getAndroidID run");
        if (context == null) {
            return fallback;
        }
        try {
            String aId = Settings.Secure.getString(context.getContentResolver(), "android_id").toLowerCase(Locale.US);

            if (!TextUtils.isEmpty(aId)) {
                return aId;
            }
            return fallback;
        } catch (Throwable th) {
            return fallback;
        }
    }

    /**
     * Cache-first wrapper around getAndroidId that stores the first non-empty result under
     * ANDROID_ID_KEY.
     */
    public static String getCachedAndroidId(Context context, String fallback) {
        if (context == null) {
            return fallback;
        }
        String androidId = CacheUtil.getStringFromDefault(ANDROID_ID_KEY, "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String osAndroidId = getAndroidId(context, null);
        if (TextUtils.isEmpty(osAndroidId)) {
            return fallback;
        }
        CacheUtil.putStringToDefault(ANDROID_ID_KEY, osAndroidId);
        return osAndroidId;
    }

    private static final String ANDROID_ID_KEY = "system_android_id";
    private static final String SYSTEM_IMEI_KEY = "system_imei";

    /**
     * Formats the screen size as "width*height" in pixels, e.g. "1080*2340", from the display
     * metrics at first call. It then serves the cached string on every later call, so rotation or
     * display changes after that are not reflected.
     */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        String cachedResolution = CacheUtil.getStringFromDefault(RESOLUTION_KEY, "");
        if (!TextUtils.isEmpty(cachedResolution)) {
            return cachedResolution;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        String resolution = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
        CacheUtil.putStringToDefault(RESOLUTION_KEY, resolution);
        return resolution;
    }

    /**
     * Free space on the data partition in bytes: available blocks times block size, using the
     * int-returning StatFs accessors.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    private static final String RESOLUTION_KEY = "system_resolution";

    /**
     * Returns the ratio of 100sp to 100dp in pixels, which equals the user's font scale, rounded
     * to three decimals. For example, 115px over 100px gives 1.15. A null context gives 1.0.
     */
    public static float getDensityScale(Context context) {
        if (context == null) {
            return 1.0f;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float pxPerSp = TypedValue.applyDimension(2, 100.0f, displayMetrics);
        float pxPerDp = TypedValue.applyDimension(1, 100.0f, displayMetrics);
        return ((float) Math.round((pxPerSp / pxPerDp) * 1000.0f)) / 1000.0f;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * Reads the system brightness setting; a missing setting or a null context, which throws when
     * resolving the content resolver, returns the given default.
     */
    public static int getScreenBrightness(Context context, int i) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Exception e) {
            return i;
        }
    }

    private static final String LOG_TAG = "aq0L";

    /**
     * Currently available RAM in bytes, taken from the same MemoryInfo snapshot helper used by
     * getTotalMemory.
     */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }
}
