/*
 * Fetches a shared video for extraction: downloadVideo checks the URL and network, then has
 * DownloadUtils create an okdownload task that writes a timestamped .mp4 into the extract
 * directory. Percent goes to downloadProgress and the finished file path to downloadedPath.
 * Failures post false to downloadSuccess, while a cancelled task posts nothing. extractVideoInfo
 * separately asks the server to analyze a video URL and posts the entity to extractResult. The
 * task reference is kept so cancelDownload and onCleared can stop it.
 */
package com.ks.videoedit.vm;

import exception.ApiException;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.DownloadUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.VideoEditUtils;
import com.ks.videoedit.entity.DakaCamExtractResultEntity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

public class VideoExtractViewModel extends ViewModel {

    /**
     * Posted false for an empty URL, no network, or a failed task.
     */
    public MutableLiveData<Boolean> downloadSuccess = new MutableLiveData<>();
    public MutableLiveData<String> downloadedPath = new MutableLiveData<>();
    public MutableLiveData<Integer> downloadProgress = new MutableLiveData<>();
    /**
     * Null after a request failure, an empty entity for an empty URL, otherwise the server's
     * entity.
     */
    public MutableLiveData<DakaCamExtractResultEntity> extractResult = new MutableLiveData<>();
    private DownloadTask downloadTask;

    public void downloadVideo(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadSuccess.postValue(false);
            return;
        }
        startDownload(downloadUrl);
    }

    private void startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            downloadSuccess.postValue(false);
            return;
        }
        // Without a network a short toast is shown and false posted, so no task is created.
        if (!NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication())) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.common_network_failed);
            downloadSuccess.postValue(false);
            return;
        }
        // Only a file name is produced here; the directory comes from getExtractDir and is created
        // before the task is built.
        String fileName = generateOutputPath();

        String downloadDir = VideoEditUtils.getExtractDir();
        FileUtils.createDirectory(downloadDir);
        downloadTask = DownloadUtils.createDownloadTask(url,
                downloadDir,
                fileName,
                new DownloadListener1() {
                    @Override
                    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                    }

                    @Override
                    public void progress(DownloadTask task, long currentOffset, long totalLength) {
                        // A zero total length skips the update to avoid dividing by zero; e.g.
                        // 2500 of 10000 bytes gives 25.
                        if (totalLength == 0) {
                            return;
                        }
                        final int progress = (int) ((currentOffset * 100) / totalLength);
                        VideoLogger.logObject("自定义：-作-品-详-情页-下-载-进-度-"+progress);
                        downloadProgress.postValue(progress);
                    }

                    @Override
                    public void retry(DownloadTask task, ResumeFailedCause info) {

                    }

                    @Override
                    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model info) {

                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                        // Success is reported through downloadedPath, never as downloadSuccess
                        // true. A completed task counts as failed when getFile() returns null.
                        if (cause == EndCause.COMPLETED) {
                            if (task.getFile() != null) {
                                VideoLogger.logObject("自定义：-作-品-详-情-页-下-载-成功:"+task.getFile().getPath());
                                downloadedPath.postValue(task.getFile().getPath());
                            } else {
                                VideoLogger.logObject("自定义：-作-品-详-情-页-下-载失-败-");
                                downloadSuccess.postValue(false);
                            }
                        } else if (cause == EndCause.CANCELED) {
                            // A cancelled task posts no value, so observers see neither a path nor
                            // a failure.
                            VideoLogger.logObject("自定义：-作-品-详-情-页-下-载-取-消-");
                        } else {
                            VideoLogger.logObject("自定义：-作-品-详-情-页-下-载失-败-");
                            downloadSuccess.postValue(false);
                        }
                    }
                });
    }

    /**
     * Calling it again with no task does nothing, since the reference is cleared after cancel.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelDownload();
    }

    /**
     * Returns a file name such as <current millis>_extract.mp4, not a full path; the millisecond
     * prefix separates downloads started at different milliseconds.
     */
    public String generateOutputPath() {
        return System.currentTimeMillis() + "_extract.mp4";
    }

    /**
     * An empty URL yields an empty entity rather than null, so observers can tell it from a
     * request failure, which posts null and toasts the error message when an exception is present.
     */
    public void extractVideoInfo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            extractResult.setValue(new DakaCamExtractResultEntity());
        } else {
            HttpManager.getInstance().createApi(VideoEditApi.class)
                    .analyzeVideoUrl(videoUrl)
                    .compose(RxSchedulers.responseTransformer())
                    .compose(RxSchedulers.schedulersTransformer())
                    .subscribe(new ApiSubscriber<DakaCamExtractResultEntity>() {
                        @Override
                        public void onSuccess(DakaCamExtractResultEntity data) {
                            extractResult.setValue(data);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            extractResult.setValue(null);
                            if (e != null) {
                                ToastUtils.showShortToast(ApplicationHolder.getApplication(),e.getMessage());
                            }
                        }
                    });
        }
    }
}
