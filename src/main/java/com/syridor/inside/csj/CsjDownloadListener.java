/*
 * Turns ad-SDK app download callbacks into Umeng events, each reported under eventKeyPrefix with a
 * stage suffix and a parameter map from buildEventParams. downloadedBytes carries progress from
 * the download callbacks to onInstalled. The start and install events are reported at most once
 * per listener instance.
 */
package com.syridor.inside.csj;

import android.content.Context;

import appcontext.AppContextHolder;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.syridor.inside.utils.UmengAdEventReporter;
import app.sysutil.InstallDateUtils;

import java.util.HashMap;

public class CsjDownloadListener implements TTAppDownloadListener {
    private Context context;
    private String listenerTag = "CSJAPPDownloadListener";
    private String eventKeyPrefix;
    private long downloadedBytes = 0;
    private boolean activeReported = false;
    private boolean installReported = false;

    public CsjDownloadListener(Context ctx, String umengKeyPrefix) {
        if (ctx != null) context = ctx.getApplicationContext();
        eventKeyPrefix = umengKeyPrefix;
    }

    /**
     * Every event carries the app name, the file name and the days since this app was installed,
     * stored as a string under dayInstalledKey and computed fresh on each call.
     */
    private HashMap buildEventParams(String name, String appName) {
        HashMap params = new HashMap();
        params.put("appName", appName);
        params.put("fileName", name);
        int days = InstallDateUtils.daysSinceInstall(AppContextHolder.getContext());
        params.put(UmengAdEventReporter.dayInstalledKey, "" + days);
        return params;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Progress is stored on every call so onInstalled can tell how much was downloaded, but
        // the start event fires only on the first active callback.
        this.downloadedBytes = currBytes;
        if (!activeReported) {
            activeReported = true;
            HashMap params = buildEventParams(fileName, appName);
            UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), eventKeyPrefix, UmengAdEventReporter.downloadStartSuffix, params);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        HashMap params = buildEventParams(fileName, appName);
        // Percent done, truncated: 2,500,000 of 10,000,000 bytes gives 25. A total of 0 or less
        // reports 0 instead of dividing by zero.
        if (totalBytes > 0) {
            params.put("process", "" + (int)(currBytes * 100l / totalBytes));
        } else {
            params.put("process", "0");
        }
        UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), eventKeyPrefix, UmengAdEventReporter.downloadPauseSuffix, params);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        HashMap params = buildEventParams(fileName, appName);
        if (totalBytes > 0) {
            params.put("process", "" + (int)(currBytes * 100l / totalBytes));
        } else {
            params.put("process", "0");
        }
        UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), eventKeyPrefix, UmengAdEventReporter.downloadFailSuffix, params);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        this.downloadedBytes = totalBytes;
        HashMap params = buildEventParams(fileName, appName);
        UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), eventKeyPrefix, UmengAdEventReporter.downloadSuccessSuffix, params);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (!installReported) {
            installReported = true;
            HashMap params = buildEventParams(fileName, appName);
            // More than 1,048,576 bytes (1 MiB) seen by this listener marks the install as new. If
            // no download callback ran, downloadedBytes is still 0 and newInstall is 0. Exactly 1
            // MiB also gives 0.
            if (downloadedBytes > 1024 * 1024) {
                params.put("newInstall", "1");
            } else {
                params.put("newInstall", "0");
            }
            UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), eventKeyPrefix, UmengAdEventReporter.installSuccessSuffix, params);
        }
    }
}
