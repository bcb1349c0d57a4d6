/*
 * Thin wrappers: mask and unmask shift an int by 100 in opposite directions, and encrypt and
 * decrypt pass a string to SecService's AES calls.
 */
package app.sysutil;

import android.content.Context;

import com.xs.top.seclib.SecService;

public class CryptoUtils {

    /**
     * Inverse of mask: mask(7) gives 107 and unmask(107) gives 7.
     */
    public static int unmask(int code) {
        return code - 100;
    }

    public static int mask(int code) {
        return code + 100;
    }

    public static String decrypt(Context context, String msg) {
        String result = "";
        // Any Throwable from the call is swallowed, so a failure returns an empty string instead
        // of throwing; encrypt below does the same.
        try {
            result = SecService.decryptAES(context, msg);
        } catch (Throwable e) {
        }
        return result;
    }

    public static String encrypt(Context context, String msg) {
        String result = "";
        try {
            result = SecService.encryptAES(context, msg);
        } catch (Throwable e) {
        }
        return result;
    }
}
