/*
 * Downloads a share image in the background while a loading dialog is shown, then reports the
 * result on the main thread. Constructing the object starts the work at once, and the dialog is
 * shown from the calling thread. The worker fetches the URL, moves the file into the app's files
 * directory and posts onDownloadFinished. That method closes the dialog and calls onSuccess or
 * onFailure.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Activity;
import android.text.TextUtils;

import com.ks.base.utils.ThreadPoolManager;
import com.dorbeno.share.sharelib.util.ImageFileLoader;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.MainThreadHelper;

import java.io.File;

public class ShareImageDownloader {

    /**
     * Passed as the timeout argument to ImageFileLoader.fetchFile.
     */
    public static final int DOWNLOAD_TIMEOUT = 10 * 1000;
    private final Activity activity;
    private DownloadCallback params;
    private String imageUrl;
    private LoadingDialog loadingDialog;

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }

    public ShareImageDownloader(Activity activity, String imageUrl, DownloadCallback params) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(activity);
        this.params = params;
        this.imageUrl = imageUrl;
        startDownload();
    }

    private void startDownload() {

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // A null or empty URL skips the fetch and ends as a failure.
                if (!TextUtils.isEmpty(imageUrl)) {
                    file = ImageFileLoader.fetchFile(activity, imageUrl, DOWNLOAD_TIMEOUT);
                }
                File f = null;
                if (file != null) {
                    // Move the downloaded file into the app's files directory
                    f = new File(ApplicationHolder.getApplication().getFilesDir().getPath(), file.getName());
                    // Whether the move succeeded is decided later by file.exists() in
                    // onDownloadFinished.
                    file.renameTo(f);
                }

                final File finalFile = f;
                MainThreadHelper.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(finalFile);
                    }
                });
            }
        });
    }

    private void onDownloadFinished(File file) {
        // Nothing happens without a callback; with one, the loading dialog is closed and cleared
        // before the result is delivered.
        if (params != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (file != null && file.exists()) {
                params.onSuccess(file);
            } else {
                params.onFailure();
            }
        }
    }
}
