/*
 * Holds source and mode codes plus two helpers. The helpers compare a type string with GUIDE or
 * SETTING through TextUtils.equals, so a null type returns false instead of throwing.
 */
package com.ks.pay;

import android.text.TextUtils;

public class PayConstants {
    public static final String CUSTOM = "custom";
    public static final int SOURCE_ONE = 1;
    public static final int SOURCE_TWO = 2;
    public static final int SOURCE_THREE = 3;
    public static final int SOURCE_FOUR = 4;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static boolean isGuide(String type) {
        return TextUtils.equals(type, GUIDE);
    }
    public static boolean isSetting(String type) {
        return TextUtils.equals(type, SETTING);
    }
    public static final String GUIDE = "guide";
    public static final String SETTING = "setting";
}
