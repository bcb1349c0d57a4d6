/*
 * Works out the app's display locale from a saved language choice, falling back to the
 * application's configured locale, and answers Chinese-language checks against it.
 */
package com.ks.base.utils;

import android.text.TextUtils;

import com.syridor.common.ApplicationHolder;

import app.cache.CacheUtil;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Parses a stored value such as "zh-CN" into Locale("zh", "CN"); a value that lacks a dash or
     * has other than exactly two parts falls back to the application configuration locale.
     */
    public static Locale getAppLocale() {
        try {
            String language = CacheUtil.getStringValue("select_language");
            if (!TextUtils.isEmpty(language) && language.contains("-")) {
                String[] items = language.split("-");
                if (items.length == 2) {
                    return new Locale(items[0], items[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApplicationHolder.getApplication().getResources().getConfiguration().locale;
    }

    public static boolean isSimplifiedChinese() {
        Locale appLocale = getAppLocale();
        // Matches on the Locale string form, so "zh_CN" and longer forms that contain it count.
        return appLocale != null && appLocale.toString().contains("zh_CN");
    }

    public static boolean isChinese() {
        Locale appLocale = getAppLocale();
        // Any locale whose string contains "zh", e.g. zh_TW or zh_CN, counts as Chinese.
        return appLocale != null && appLocale.toString().contains("zh");
    }
}
