/*
 * Wraps the security library's AES encrypt and decrypt calls with the application context and
 * turns any thrown error into an empty string result.
 */
package com.ks.base.http;

import android.content.Context;

import com.xs.top.seclib.SecService;

public class AesHelper {

    public static String decryptAes(Context context, String data) {
        // Callers get this empty string whenever the call throws.
        String result = "";
        try {
            result = SecService.decryptAES(context, data);
        } catch (Throwable throwable) {
        }
        return result;
    }

    public static String encryptAes(Context context, String data) {
        String result = "";
        try {
            result = SecService.encryptAES(context, data);
        } catch (Throwable throwable) {
        }
        return result;
    }
}
