/*
 * Downloads a finished video into a DCIM/Camera folder after storage permission is granted, and
 * also sends id lists to deleteVideos. downloadWithPermission asks for permission, then
 * startDownload checks the network, names the file from the app name and the current time, and
 * builds an okdownload task. That task's listener posts progress percentages, the saved path on
 * completion, or a false failure event. The active DownloadTask is kept so cancelDownload and
 * onCleared can stop it, and a cancelled download posts nothing.
 */
package com.ks.videoedit.vm;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.utils.DownloadUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditApi;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

import java.io.File;
import java.util.List;

public class VideoDownloadViewModel extends ViewModel {
    public MutableLiveData<String> savedPath = new MutableLiveData<>();
    /**
     * Every failure posts false, so observers react to the emission itself rather than to its
     * value.
     */
    public MutableLiveData<Boolean> downloadFailed = new MutableLiveData<>();
    /**
     * Whole percentages from 0 to 100, computed in progress().
     */
    public MutableLiveData<Integer> downloadProgress = new MutableLiveData<>();
    public MutableLiveData<Boolean> batchResult = new MutableLiveData<>();
    private DownloadTask downloadTask;
    private String savePath;

    /**
     * Invalid input and a missing network post a failure and return before any task is created.
     */
    private void startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            downloadFailed.postValue(false);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication())) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.common_network_failed);
            downloadFailed.postValue(false);
            return;
        }
        String fileName = buildFileName(url);
        // A fresh name built from the app name and the current milliseconds, not from the url.
        // savePath is kept only once the download completes.
        downloadTask = DownloadUtils.createDownloadTask(url, getDownloadDir(), fileName, new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask downloadTask, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            public void progress(DownloadTask task, long current, long total) {
                // A total of 0 means the length is not known yet; returning avoids dividing by
                // zero.
                if (total == 0L) {
                    return;
                }
                // The multiplication is done in long before dividing, e.g. 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                int progress = (int)((current * 100L / total));
                VideoLogger.logObject("自定义：-作-品-详-情-页-下-载-进-度-" + progress);
                downloadProgress.postValue(progress);
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause status, Exception exception, Listener1Assist.Listener1Model model) {
                // A COMPLETED status with a null file falls through to the failure post below.
                if (status == EndCause.COMPLETED) {
                    VideoLogger.logObject("自定义：-作-品-详-情-页-下-载-成-功-");
                    if (task.getFile() != null) {
                        savePath = task.getFile().getPath();
                        savedPath.postValue(task.getFile().getPath());
                        return;
                    }
                } else if (status == EndCause.CANCELED) {
                    VideoLogger.logObject("自定义：-作-品-详-情-页-下-载-取-消-");
                    return;
                }

                if (exception != null) {
                    VideoLogger.logObject("自定义：-作-品-详-情页-下-载-失-败-" + exception.getMessage());
                }
                downloadFailed.postValue(false);
            }
        });
    }

    /**
     * On API 29 and up the folder is under the app's external files directory; below that it is
     * under public external storage. If the folder is missing and cannot be created, the method
     * returns "".
     */
    private String getCameraDirectory(Context context) {  // 视频保存路径
        if (context == null) {
            return "";
        } else {
            String cameraDir;
            if (Build.VERSION.SDK_INT >= 29) {
                cameraDir = context.getExternalFilesDir("") + File.separator + "DCIM/Camera";
            } else {
                cameraDir = Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera";
            }

            File dir = new File(cameraDir);
            return !dir.exists() && !dir.mkdirs() ? "" : cameraDir;
        }
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.mp4" gives "c.mp4"; a url with a trailing
     * slash or no slash gives "".
     */
    private String getFileNameFromUrl(String url) {
        String fileName = "";
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            int lastIndex = url.lastIndexOf("/");
            if (lastIndex >= 0) {
                fileName = url.substring(lastIndex + 1);
            }
        }
        return fileName;
    }

    /**
     * An empty url is returned as is; otherwise the result has the form "<app name>_<millis>.mp4".
     */
    public String buildFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fileName = ApplicationHolder.getApplication().getString(R.string.app_name);
        String millis = String.valueOf(System.currentTimeMillis());
        return fileName + "_" + millis + ".mp4";
    }

    /**
     * An empty list reports true with no request. A single id is padded in the caller's own list,
     * so the list must accept add.
     */
    public void submitBatchTasks(List<String> taskIds) {
        if (taskIds.isEmpty()) {
            batchResult.setValue(true);
            return;
        }
        if (taskIds.size() == 1) {  // 只有一个 id 时补一个占位 id
            taskIds.add("Placeholder999");
        }
        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .deleteVideos(taskIds.toArray(new String[0]))
                .compose(RxSchedulers.ioTransformer())
                .compose(RxSchedulers.mainTransformer())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        batchResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        batchResult.setValue(false);
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelDownload();
    }

    /**
     * Clearing the field after cancel makes repeat calls, such as from onCleared, do nothing.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    /**
     * An empty url fails before permission is requested; after a grant, startDownload repeats its
     * own checks.
     */
    public void downloadWithPermission(FragmentActivity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            downloadFailed.postValue(false);
            return;
        }
        PermissionRequester.requestStoragePermissionSimple(activity, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                startDownload(url);
            }

            @Override
            public void onDenied() {
                downloadFailed.postValue(false);
                ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.storage_tip);
            }
        });
    }

    /**
     * When getCameraDirectory returns "", this yields just the separator.
     */
    private String getDownloadDir() {
        return getCameraDirectory(ApplicationHolder.getApplication()) + File.separator;
    }

    /**
     * Null until a download has completed with a file.
     */
    public String getSavePath() {
        return savePath;
    }
}
