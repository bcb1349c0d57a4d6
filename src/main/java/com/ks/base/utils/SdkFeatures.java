package com.ks.base.utils;

import android.os.Build;

/**
 * API levels that DeviceInfo's readers depend on.
 */
public class SdkFeatures {
    /** StatFs.getBlockCountLong/getBlockSizeLong (API 18). */
    public static final boolean hasLongStatFs = Build.VERSION.SDK_INT >= 18;
    /** Build.getSerial and TelephonyManager.getMeid (API 26). */
    public static final boolean supportsGetSerial = Build.VERSION.SDK_INT >= 26;
    /** ActivityManager.MemoryInfo.totalMem (API 16). */
    public static final boolean supportsTotalMem = Build.VERSION.SDK_INT >= 16;
    /** BatteryManager.getIntProperty (API 21). */
    public static final boolean supportsBatteryProperty = Build.VERSION.SDK_INT >= 21;
    /** From API 23 WifiInfo.getMacAddress returns a constant, so the wlan0 interface is read instead. */
    public static final boolean macFromNetworkInterface = Build.VERSION.SDK_INT >= 23;
}
