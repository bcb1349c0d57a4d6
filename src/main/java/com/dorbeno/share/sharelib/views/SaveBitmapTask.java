/*
 * Writes a bitmap to a PNG file in a private cache directory on a background thread, then passes
 * the file and the stored share fields to TemplateShareAction.share. The constructor captures the
 * arguments and creates a LoadingDialog. onPreExecute shows the dialog, doInBackground empties the
 * directory and writes the file, and onPostExecute dismisses the dialog and starts the share. The
 * activity is held only weakly.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syridor.common.ApplicationHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SaveBitmapTask extends AsyncTask<Bitmap, String, File> {
    /**
     * Computed at class load, which calls ApplicationHolder.getApplication, so the application
     * must be set before this class is first used; the result is the templateShare subdirectory
     * with a trailing separator.
     */
    private static final String saveDir = getCacheDir() + "templateShare" + File.separator;
    private String shareContent;
    private String shareTitle;
    private String shareUrl;
    private SharePlatform channel;
    private ShareParams request;
    private LoadingDialog loadingDialog;
    private WeakReference<Activity> activityRef;
    private ShareCallback callback;

    static {
        // mkdir creates only the last level; its parent comes from getDir.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    public SaveBitmapTask(Activity activity,
                          SharePlatform channel, String shareTitle, String shareUrl, String shareContent,
                          ShareCallback callback, ShareParams request) {
        this.loadingDialog = new LoadingDialog(activity);
        this.activityRef = new WeakReference<>(activity);
        this.request = request;
        this.channel = channel;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
        this.callback = callback;
    }

    /**
     * Deletes each file directly inside the directory, or deletes the path itself if it is a plain
     * file.
     */
    private void clearCache() {
        File file = new File(saveDir);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
            } else {
                file.delete();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    protected File doInBackground(Bitmap... params) {

        Bitmap bitmap = params[0];
        // A missing or recycled bitmap returns null, and onPostExecute still calls share with that
        // null file.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        clearCache();
        // Clearing first leaves only this new file, which is named by the current time in
        // milliseconds.
        File file = new File(saveDir, System.currentTimeMillis() + ".png");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null; the finally block still closes the stream.
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new File(file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        // A collected or finishing activity ends the task here, before the dialog is dismissed and
        // without sharing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // hashTags is passed as null here. Mode comes straight from request.mode.
        TemplateShareAction.share(
                activity,
                channel,
                shareTitle,
                shareUrl,
                shareContent,
                file,
                request.mode,
                request.targetUrl,
                request.content,
                request.subtitle,
                null,
                callback);
    }

    /**
     * Private app directory named xstop, with a trailing separator so that names can be appended
     * directly.
     */
    public static String getCacheDir() {
        return ApplicationHolder.getApplication().getDir("xstop", Context.MODE_PRIVATE) + File.separator;
    }
}
