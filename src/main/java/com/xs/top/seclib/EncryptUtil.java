/*
 * Thin wrappers around SecService AES calls that turn any failure into an empty string instead of
 * an exception. decrypt and encrypt apply the cipher only when the flag is set; otherwise they
 * pass the content through unchanged.
 */
package com.xs.top.seclib;

import android.content.Context;
import android.text.TextUtils;

/**
 * Title: 加解密工具
 */
public class EncryptUtil {

    /**
     * 解密接口，需要根据解密结果判断是否是脏数据
     */
    public static String decrypt(Context context, boolean isEncryptData, String content) {
        // Null or empty input is returned as is without decrypting, so an empty result below can
        // signal a decryption failure.
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        String result = content;
        if (isEncryptData) {
            result = decryptString(context, result);
        }
        return result;
    }

    public static String decryptString(Context context, String content) {
        try {
            content = SecService.decryptAES(context, content);
        } catch (Throwable e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * 缓存 Key 的获取
     */
    public static String getCacheKey(Context context) {
        String cacheKey = "";

        try {
            // Returns the initial empty string when the lookup throws.
            cacheKey = SecService.getCacheEncKeyString(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheKey;
    }

    /**
     * 加密接口
     */
    public static String encrypt(Context context, boolean isEncryptData, String content) {
        String result = content;

        if (isEncryptData) {
            result = encryptString(context, result);
        }
        return result;
    }

    /**
     * Unlike in decryptString, failures here are swallowed without printing.
     */
    public static String encryptString(Context context, String content) {
        try {
            content = SecService.encryptAES(context, content);
        } catch (Throwable e) {
            content = "";
        }
        return content;
    }
}
