/*
 * Supplies a User-Agent string: the WebView default when it can be read and is non-empty,
 * otherwise the JVM http.agent property with " Mobile" appended, or that property's null or empty
 * value unchanged.
 */
package com.ks.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

public class UserAgentUtils {

    private static String getWebViewUserAgent(Context context) {
        String webUserAgent = null;
        try {
            // Any exception here is printed and leaves null, which makes getUserAgent fall back to
            // the system value.
            webUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUserAgent;
    }

    public static String getUserAgent(Context context) {
        String webUserAgent = getWebViewUserAgent(context);
        if (TextUtils.isEmpty(webUserAgent)) {
            webUserAgent = getSystemUserAgent();
        }
        return webUserAgent;
    }

    /**
     * 系统的userAgent，非空时追加 " Mobile"
     */
    private static String getSystemUserAgent() {
        String userAgent = null;
        try {
            userAgent = System.getProperty("http.agent");

            if (!TextUtils.isEmpty(userAgent)) {
                userAgent += (" " + "Mobile");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent;
    }
}
