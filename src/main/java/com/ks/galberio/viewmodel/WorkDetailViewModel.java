/*
 * Downloads a work's video into a DCIM/Camera folder, deletes works through the API, and quietly
 * fetches a guide video. requestDownload asks for storage permission and calls startDownload only
 * when it is granted. startDownload checks the network, names the file, on Android 10 and above
 * clears the output folder, and creates an okdownload task whose listener posts a progress
 * percentage, the final path, or a failure. fileName and downloadTask are the state that
 * startDownload shares with getFilePath and cancelDownload.
 */
package com.ks.galberio.viewmodel;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.utils.DownloadUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.R;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

import java.io.File;

/**
 * 打卡相机作品详情ViewModel
 */
public class WorkDetailViewModel extends ViewModel {

    public MutableLiveData<String> downloadedPath = new MutableLiveData<>();
    /**
     * Every path that posts here posts false, so observers should treat any emission as a failure
     * rather than read the value.
     */
    public MutableLiveData<Boolean> downloadFailed = new MutableLiveData<>();
    /**
     * Holds whole percentages from 0 to 100, posted from the download listener's thread.
     */
    public MutableLiveData<Integer> downloadProgress = new MutableLiveData<>();
    public MutableLiveData<Boolean> deleteSuccess = new MutableLiveData<>();

    /**
     * Set only by startDownload. getFilePath joins it with the output directory to rebuild the
     * expected path.
     */
    private String fileName;
    /**
     * Kept so that cancelDownload can stop the main video download. The guide-video task is not
     * stored here.
     */
    private DownloadTask downloadTask;

    /**
     * Each failure posts downloadFailed and returns before a task is created. Without network, a
     * toast is shown as well.
     */
    private void startDownload(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            downloadFailed.postValue(false);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication())) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_network_fail);
            downloadFailed.postValue(false);
            return;
        }

        fileName = generateFileName(videoUrl);
        // On Android 10 and above, clearCacheDirectory then deletes this same directory through
        // FileUtils before the new task is created. On older versions nothing is deleted.
        String targetDir = getOutputDirectory();

        // 清除历史缓存文件
        clearCacheDirectory();

        // 创建下载任务
        downloadTask = DownloadUtils.createDownloadTask(videoUrl, targetDir, fileName,
                new DownloadListener1() {
                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                        // This guard returns early when the total length is zero or not yet known,
                        // which keeps the division below from dividing by zero.
                        if (totalLength == 0) {
                            return;
                        }
                        // The multiply is done in long before dividing, so the result keeps its
                        // precision. For example, 2,500,000 of 10,000,000 bytes gives 250,000,000
                        // / 10,000,000 = 25.
                        int progress = (int) (currentOffset * 100 / totalLength);
                        VideoLogger.logObject("作品-详-情-页-：-下-载-进-度" + progress);
                        downloadProgress.postValue(progress);
                    }

                    @Override
                    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task,
                                      @NonNull EndCause cause,
                                      @Nullable Exception realCause,
                                      @NonNull Listener1Assist.Listener1Model model) {
                        // A completed task with a file posts its path. A cancelled task is only
                        // logged, so cancelDownload produces no failure. Every other cause, and a
                        // completed task whose getFile() is null, falls through to downloadFailed.
                        if (cause == EndCause.COMPLETED) {
                            VideoLogger.logObject("作-品-详-情-页-：-下-载-成-功");
                            if (task.getFile() != null) {
                                downloadedPath.postValue(task.getFile().getPath());
                                return;
                            }
                        } else if (cause == EndCause.CANCELED) {
                            VideoLogger.logObject("作-品-详-情-页-：-下-载-取-消-");
                            return;
                        }
                        VideoLogger.logObject("作-品-详-情-页-：-下-载-失-败");
                        downloadFailed.postValue(false);
                    }

                    @Override
                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                    }

                    @Override
                    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    }
                });
    }

    /**
     * 获取下载保存路径
     */
    private String getSaveDirectory(Context context) {
        // A null context, or a directory that cannot be created, returns an empty string instead
        // of a path.
        if (context == null) {
            return "";
        }

        String directory;
        // Android 10+ 使用私有目录下载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 this is the app-specific external files folder. Older versions use
            // the shared external storage root, which is why storage permission is requested
            // first.
            directory = context.getExternalFilesDir("") + File.separator + "DCIM/Camera";
        } else {
            directory = Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera";
        }

        File file = new File(directory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return "";
            }
        }
        return directory;
    }

    /**
     * 清除缓存目录
     */
    private void clearCacheDirectory() {
        // Only Android 10 and above clear the folder, because there it is the app's private
        // folder. The shared folder used on older versions is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String targetDir = getOutputDirectory();
            File directory = new File(targetDir);
            FileUtils.deleteFile(directory);
        }
    }

    /**
     * 获取下载文件路径
     */
    public String getFilePath() {
        // This is empty until startDownload has run at least once. Afterwards it names the latest
        // file, even if that download failed.
        if (!TextUtils.isEmpty(fileName)) {
            return getOutputDirectory() + fileName;
        }
        return "";
    }

    /**
     * 获取下载文件名（不包含路径）
     */
    public String generateFileName(String url) {
        // A null or empty url is returned as it is. Otherwise the name is the app name string plus
        // the current time, such as "<name>_1700000000000.mp4"; the url text itself is not used.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return ApplicationHolder.getApplication().getString(com.ks.base.R.string.main_name) 
                + "_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * 请求存储权限并开始下载
     */
    public void requestDownload(FragmentActivity activity, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            downloadFailed.postValue(false);
            return;
        }

        // startDownload runs only inside onGranted. On denial, the failure is posted and a storage
        // tip toast is shown.
        PermissionRequester.requestStoragePermissionSimple(activity, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                startDownload(videoUrl);
            }

            @Override
            public void onDenied() {
                downloadFailed.postValue(false);
                ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_storage_tip);
            }
        });
    }

    /**
     * 删除作品
     */
    public void deleteWork(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            deleteSuccess.setValue(false);
            return;
        }

        // Only the scheduler transformer is applied here, without handleResult, so any reply that
        // reaches onSuccess counts as a deletion and the body is ignored.
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .deleteVideo(taskId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        deleteSuccess.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException apiError) {
                        deleteSuccess.setValue(false);
                    }
                });
    }

    /**
     * 静默下载引导视频
     */
    public void downloadGuideVideo(String filePath) {
        // This method never posts to LiveData. An empty path or a missing network simply returns.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication())) {
            return;
        }
        
        // 创建下载任务
        DownloadUtils.createDownloadTask(filePath, StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(), "Video") + File.separator, "guide_work.mp4",
                new DownloadListener1() {
                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

                    }

                    @Override
                    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task,
                           @NonNull EndCause cause,
                           @Nullable Exception realCause,
                           @NonNull Listener1Assist.Listener1Model model) {
                        // Only a completed task is logged; every other outcome is dropped without
                        // notice.
                        if (cause == EndCause.COMPLETED) {
                            if (task.getFile() != null) {
                                VideoLogger.logObject("静默-下-载-成-功:" + task.getFile().getPath());
                            }
                        }
                    }

                    @Override
                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                    }

                    @Override
                    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    }
        });
    }
    
    private String getOutputDirectory() {
        // A separator is appended so that callers can concatenate a bare file name directly.
        return getSaveDirectory(ApplicationHolder.getApplication()) + File.separator;
    }

    public void cancelDownload() {
        // The reference is cleared after cancelling, so a second call does nothing. The cancelled
        // task ends with CANCELED, which the startDownload listener only logs.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the main download when the ViewModel is cleared, so its listener stops posting to
        // LiveData.
        cancelDownload();
    }
}
