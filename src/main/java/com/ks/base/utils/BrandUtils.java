/*
 * Identifies the device maker by comparing fixed lowercase brand strings, ignoring case, against
 * the platform's Build.BRAND and Build.MANUFACTURER. Each single-brand check matches when either
 * field equals its constant. getBrand runs those checks in a fixed order and returns the constant
 * of the first match, or the "other" constant when none matches.
 */
package com.ks.base.utils;

import android.os.Build;

public class BrandUtils {

    /**
     * These are the lowercase values getBrand returns; because every check uses equalsIgnoreCase,
     * a field reported in upper or mixed case still matches.
     */
    public interface BrandNames {
        String BRAND_HUAWEI = "huawei";
        String BRAND_OPPO = "oppo";
        String BRAND_VIVO = "vivo";
        String BRAND_XIAOMI = "xiaomi";
        String BRAND_MEIZU = "meizu";
        String BRAND_SAMSUNG = "samsung";
        String BRAND_OTHER = "other";
    }

    public static boolean isXiaomi() {
        return BrandNames.BRAND_XIAOMI.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return BrandNames.BRAND_VIVO.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_VIVO.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return BrandNames.BRAND_SAMSUNG.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return BrandNames.BRAND_MEIZU.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_MEIZU.equalsIgnoreCase(Build.MANUFACTURER)
                || "22c4185e".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Order settles conflicts: a device whose BRAND matches one constant and whose MANUFACTURER
     * matches another gets whichever check comes earlier in this chain.
     */
    public static String getBrand() {
        if (isHuawei()) {
            return BrandNames.BRAND_HUAWEI;
        } else if (isOppo()) {
            return BrandNames.BRAND_OPPO;
        } else if (isVivo()) {
            return BrandNames.BRAND_VIVO;
        } else if (isXiaomi()) {
            return BrandNames.BRAND_XIAOMI;
        } else if (isMeizu()) {
            return BrandNames.BRAND_MEIZU;
        } else if (isSamsung()) {
            return BrandNames.BRAND_SAMSUNG;
        }
        return BrandNames.BRAND_OTHER;
    }

    public static boolean isHuawei() {
        return BrandNames.BRAND_HUAWEI.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return BrandNames.BRAND_OPPO.equalsIgnoreCase(Build.BRAND)
                || BrandNames.BRAND_OPPO.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
