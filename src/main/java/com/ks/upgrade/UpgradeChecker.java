/*
 * Checks the server for a newer app version, downloads the APK in the background and then offers
 * it in a dialog. checkUpgrade sends the request; a positive answer goes to downloadApk, which
 * either reuses an earlier completed download or starts a new one, and both paths end in
 * showUpgradeDialog. The static dialogShowing flag and the persisted KEY_DOWNLOAD_SUCCESS flag are
 * the only shared state; that flag is set only after a download completes and is cleared before
 * each new download and whenever the server reports no update.
 */
package com.ks.upgrade;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.cache.CacheUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.ks.base.common.AppSwitches;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.DownloadUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.UpgradeDialog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;
import com.syridor.upgrade.R;
import exception.ApiException;

import java.io.File;
import java.io.IOException;

/***
 * 升级检查
 */
public class UpgradeChecker {

    /**
     * Shared by all callers so that only one upgrade dialog is open at a time; set after show and
     * cleared by either dialog button.
     */
    private static boolean dialogShowing;


    public static final String LOG_TAG = "ApkDownLoad";

    //标识是否下载过,且下载成功
    public static final String KEY_DOWNLOAD_SUCCESS = "download_apk_success";

    /**
     * 启动后台下载
     */
    private static void downloadApk(Activity activity, final DakaCamUpgradeEntity entity) {
        // Downloads land in the app's update directory, and the file name embeds the server's
        // version string, e.g. version 2.1.0 gives apk_2.1.0.
        final String dir = StorageUtil.getOrCreateFilesDir(ApplicationHolder.getApplication(), "update");
        String fileName = "apk_" + entity.new_version;
        File file = new File(dir + File.separator + fileName);
        // A version string with path segments such as ../ would resolve outside dir; such a name
        // is logged and no download starts.
        if (!isInsideDir(file, dir)) {
            VideoLogger.logObjectTagged(LOG_TAG, "invalid apk file name: " + fileName);
            return;
        }

        // An earlier download is reused only when the flag is set and the file for this exact
        // version still exists; the dialog then opens without downloading.
        if (CacheUtil.getBooleanFromDefault(KEY_DOWNLOAD_SUCCESS, false) && file.exists()) {
            entity.filePath = file.getPath();
            showUpgradeDialog(activity, entity);
            return;
        }
        // Cleared before downloading so an interrupted download is never taken for a finished one
        // on the next check.
        CacheUtil.putBooleanToDefault(KEY_DOWNLOAD_SUCCESS, false);
        File file1 = new File(dir);
        if (file1.exists()) file1.delete();
        DownloadUtils.createDownloadTask(entity.download_url, dir,
                fileName, new DownloadListener1() {

                    @Override
                    public void connected(@NonNull DownloadTask task, int blockIndex,
                                          long currentOffset, long totalLength) {
                    }

                    @Override
                    public void progress(@NonNull DownloadTask task,
                                         long currentOffset, long totalLength) {
                        // Skips logging when the total length is zero, which avoids dividing by
                        // zero; e.g. 512 of 2048 bytes logs progress: 25.
                        if (totalLength != 0) {
                            VideoLogger.logObjectTagged(LOG_TAG, "progress: " + (currentOffset * 100L / totalLength));
                        }
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task,
                                        @NonNull EndCause cause,
                                        @Nullable Exception realCause,
                                        @NonNull Listener1Assist.Listener1Model model) {
                        // Only a completed download sets the flag and opens the dialog; any other
                        // end cause leaves the flag false, so the next check downloads again.
                        if (cause == EndCause.COMPLETED) {
                            CacheUtil.putBooleanToDefault(KEY_DOWNLOAD_SUCCESS, true);
                            entity.filePath = task.getFile().getPath();
                            showUpgradeDialog(activity, entity);
                        }
                    }

                    @Override
                    public void retry(@NonNull DownloadTask task,
                                      @NonNull ResumeFailedCause cause) {
                    }

                    @Override
                    public void taskStart(@NonNull DownloadTask task,
                                          @NonNull Listener1Assist.Listener1Model model) {
                    }
                });


    }

    private static boolean isInsideDir(File file, String dir) {
        try {
            // The trailing separator keeps a sibling such as updateX from passing the prefix test
            // for update; an IOException counts as outside.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void showUpgradeDialog(Activity activity, final DakaCamUpgradeEntity entity) {
        // The download callback can arrive after the activity is gone, so a dead activity or a
        // missing entity ends here.
        if (!ApplicationHolder.isActivityAlive(activity) || entity == null) {
            return;
        }
        // Repeated triggers are ignored while a dialog is open.
        if (dialogShowing) {
            return;
        }
        // For a mandatory update the cancel button reads as exit instead of cancel.
        UpgradeDialog.create(activity).setTitleText(activity.getString(R.string.dakacam_upgrade_new_version))
                .setConfirmText(activity.getString(R.string.dakacam_upgrade_txt))
                .setContentText(entity.update_log)
                .setCancelText(activity.getString(entity.constraint ? R.string.dakacam_upgrade_exit : R.string.dakacam_upgrade_cancel))
                .setCancelableFlag(false)
                .setListener(new UpgradeDialog.UpgradeListener() {
                    @Override
                    public void onCancel(UpgradeDialog upgradeDialog) {
                        dialogShowing = false;
                        // A mandatory update leaves no way to continue: cancelling finishes the
                        // activity and kills the process.
                        if (entity.constraint && activity != null) {
                            activity.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        AppSwitches.getInstance().setCutoutEnabled(false);
                    }

                    @Override
                    public void onConfirm(UpgradeDialog upgradeDialog) {
                        dialogShowing = false;
                        if (activity != null && entity != null) {
                            // filePath was set by either the reuse path or the completed download
                            // before the dialog opened.
                            ApkInstaller.install(activity, entity.filePath);
                        }
                    }
                }).show();
        AppSwitches.getInstance().setCutoutEnabled(true);
        dialogShowing = true;
    }


    /**
     * 版本升级查询
     *
     * @param activity 从哪里进入的
     * @param silent   为 true 时不提示检查结果
     */
    public static void checkUpgrade(FragmentActivity activity, boolean silent) {

        // Silent checks suppress only the toasts; an available update still downloads and shows
        // the dialog.
        HttpManager.getInstance().createApi(UpgradeApi.class)
                .checkUpdate()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ApiSubscriber<DakaCamUpgradeEntity>() {
                    @Override
                    public void onSuccess(DakaCamUpgradeEntity entity) {
                        if (entity == null) return;
                        // Clearing the flag here means the next available update goes through a
                        // fresh download.
                        if (!entity.update) {
                            //无版本更新
                            CacheUtil.putBooleanToDefault(UpgradeChecker.KEY_DOWNLOAD_SUCCESS, false);
                            if (!silent)
                                ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_upgrade_latest_version);
                            return;
                        }

                        downloadApk(activity, entity);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (!silent)
                            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_upgrade_check_fail);
                    }
                });

    }


}
