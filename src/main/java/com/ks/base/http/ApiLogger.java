/*
 * Writes a debug log entry with the URL, the response body and the stack trace of an API error. It
 * does so only once an application is registered, and only for code -104.
 */
package com.ks.base.http;

import android.util.Log;

import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import exception.ApiException;

public class ApiLogger {

    public static void logError(String url, ApiException e) {
        if (ApplicationHolder.getApplication() == null) {
            return;
        }
        // -104 is the code ApiSubscriber gives to JSON parsing failures.
        if (e == null || e.code != -104) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("url = ").append(url).append("\n")
                .append("responseBody = ").append(e.responseBody).append("\n")
                .append("ApiException = ").append(Log.getStackTraceString(e));
        VideoLogger.debug(sb.toString());
    }
}
