/*
 * Wraps the OkDownload library so callers can create, query and cancel downloads through one
 * shared instance. initDownloader installs that singleton backed by a SQLite breakpoint store, and
 * configureDownloader sets global dispatcher and store limits. Run initDownloader before any task
 * is enqueued so that tasks use the instance configured here. Any exception from
 * setSingletonInstance, such as one raised because an instance already exists, is printed and
 * ignored.
 */
package com.ks.base.utils;

import android.app.Application;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.IdentifiedTask;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStoreOnSQLite;
import com.liulishuo.okdownload.core.breakpoint.RemitStoreOnSQLite;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import java.io.File;

public class DownloadUtils {
    private static final String TAG = "BaseDownloadUtil";

    public static DownloadTask createDownloadTask(String url, String saveDir, String saveName, DownloadListener listener) {
        // Builds a task that writes saveName into saveDir over a single connection. It reports
        // progress at most once every 30 ms and downloads again even if the file already exists
        // complete. enqueue starts the task asynchronously, and the returned handle can be passed
        // to cancelDownload.
        DownloadTask task = new DownloadTask.Builder(url, new File(saveDir)).setFilename(saveName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(1)
                .build();
        task.enqueue(listener);
        return task;
    }

    /**
     * 判断下载是否已激活
     * @param url url
     * @param saveDir saveDir
     * @param saveName saveName
     * @return true表示等待下载或正在下载，否则为false
     */
    public static boolean isDownloadActive(String url, String saveDir, String saveName) {
        StatusUtil.Status status = StatusUtil.getStatus(url, saveDir, saveName);
        return status == StatusUtil.Status.PENDING || status == StatusUtil.Status.RUNNING;
    }

    public static void initDownloader() {
        VideoLogger.infoTagged(TAG, "injectionComponent");
        Application application = ApplicationHolder.getApplication();
        OkDownload.Builder builder = new OkDownload.Builder(application)
                .downloadStore(new BreakpointStoreOnSQLite(application).createRemitSelf());
        try {
            OkDownload.setSingletonInstance(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void configureDownloader() {
        // 配置下载逻辑
        DownloadDispatcher.setMaxParallelRunningCount(3);
        RemitStoreOnSQLite.setRemitToDBDelayMillis(3000);
        if (AppBuildConfig.debug) {
            Util.enableConsoleLog();
        }
    }

    public static void setMaxRunningCount(int maxRunningCount) {
        DownloadDispatcher.setMaxParallelRunningCount(maxRunningCount);
    }

    public static void cancelAllDownloads() {
        OkDownload.with().downloadDispatcher().cancelAll();
    }

    public static void cancelDownload(IdentifiedTask task) {
        if (task != null) {
            OkDownload.with().downloadDispatcher().cancel(task);
        }
    }
}
