/*
 * Runs the cutout flow in stages, each reporting through its own LiveData. processImage starts a
 * 15-second timeout and compresses the picture off the main thread into compressedFile.
 * uploadImage posts the uploaded path or an error string to uploadResult. requestCutout cancels
 * the timeout, asks the server to segment the image, and polls with re-requests until an answer
 * arrives or 30 seconds pass. A successful result is downloaded and copied into the app's "cutout"
 * files directory before the entity reaches resultLiveData.
 */
package com.ks.cutout.viewmodel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.storage.FileStorageManager;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutImageUrlEntity;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import cutout.CutoutApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import exception.ApiException;
import top.zibin.luban.Luban;
import upload.UploadListener;

public class CutoutImageViewModel extends ViewModel {
    /**
     * A non-null pollingDisposable marks polling as active. requestCutout only starts an interval
     * while it is null, so the re-requests from onPollTick reuse the running interval.
     */
    private Disposable pollingDisposable, compressDisposable, timeoutDisposable;
    /**
     * cancelTimeout sets this and startTimeout clears it. onTimeoutTick checks it so a timer that
     * has been cancelled does not report a timeout.
     */
    private boolean cancelled = false;
    /**
     * Carries the remote path on success and "(code)message" on failure, both as plain strings.
     */
    public MutableLiveData<String> uploadResult = new MutableLiveData<>();
    public MutableLiveData<File> compressedFile = new MutableLiveData<>();
    public MutableLiveData<DakaCamCutImageUrlEntity> resultLiveData = new MutableLiveData<>();
    /**
     * Set to true when 15 seconds pass after processImage with no cancelTimeout call.
     */
    public MutableLiveData<Boolean> timeoutLiveData = new MutableLiveData<>();

    public void requestCutout(final int source, String imageUrl, String imageBigUrl, final int templateImageID) {
        // Reaching the cutout request stops the timeout started by processImage, so polling
        // governs the wait from here on.
        cancelTimeout();
        // An empty large-image URL or a template ID of zero or less ends the flow at once with a
        // null result.
        if (TextUtils.isEmpty(imageBigUrl) || templateImageID <= 0) {
            VideoLogger.log("抠图：抠图失败1");
            resultLiveData.setValue(null);
            return;
        }
        if (pollingDisposable == null) {
            // intervalRange(0, 4, 0, 10s) emits 0 at once, then 1, 2 and 3 at 10, 20 and 30
            // seconds. onPollTick ignores 0, re-requests on 1 and 2, and gives up on 3.
            pollingDisposable = Observable.intervalRange(0, 4, 0, 10, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> onPollTick(source, imageUrl, imageBigUrl, templateImageID, l), Throwable::printStackTrace);
        }
        HttpManager.getInstance().createApi(CutoutApi.class)
                .segmentImage(imageUrl, imageBigUrl, templateImageID)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<DakaCamCutImageUrlEntity>() {
                    @Override
                    public void onSuccess(DakaCamCutImageUrlEntity dakaCamCutImageUrlEntity) {
                        // Any non-null answer ends polling. A successful one is downloaded before
                        // it is published, and an unsuccessful one is published as it is.
                        if (dakaCamCutImageUrlEntity != null) {
                            stopPolling(); //取消轮询
                            VideoLogger.log("抠图：抠图-成功-");
                            if (dakaCamCutImageUrlEntity.isSuccess()) {
                                downloadImage(source, dakaCamCutImageUrlEntity, imageUrl);
                            } else {
                                if (dakaCamCutImageUrlEntity.isForbid()) {
                                    LoginRouter.refreshToken();
                                    VideoLogger.log("抠图：抠图-用户-已被封禁-");
                                }
                                resultLiveData.setValue(dakaCamCutImageUrlEntity);
                            }
                        } else {
                            VideoLogger.log("抠图：抠图-失败-3");
                            stopPolling(); //取消轮询
                            resultLiveData.setValue(null);
                        }
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        DakaCamCutImageUrlEntity entity = null;
                        if (error != null) {
                            VideoLogger.log("抠图：抠图失败2 Code:" + error.code);
                            // Codes 401, 402 and 406 produce an entity carrying the code and
                            // message for observers and are also handed to LoginRouter. Every
                            // other code publishes null.
                            switch (error.code) {
                                case 401:
                                case 406:
                                case 402:
                                    entity = new DakaCamCutImageUrlEntity();
                                    entity.state = error.code;
                                    entity.msg = error.getMessage();
                                    LoginRouter.handleErrorCode(error.code);
                                    break;
                            }

                            // For -102 nothing is stopped or published, so the running poll
                            // interval either retries on its next tick or ends with null at 30
                            // seconds.
                            if (error.code == -102) {
                                return;
                            }
                        }
                        stopPolling();
                        resultLiveData.setValue(entity);
                    }
                });
    }

    public void uploadImage(FragmentActivity context, File file) {
        // The storage manager is bound to the activity's lifecycle under the activity's toString()
        // key before the upload starts.
        FileStorageManager.getInstance().bindLifecycle(context.toString(), context);
        FileStorageManager.getInstance().uploadFile(6, file, new UploadListener() {
            @Override
            public void onSuccess(String fileName, String resultPath) {
                VideoLogger.log("抠图：图片上传成功 resultPath:" + resultPath);
                // postValue is used because it may be called from any thread, unlike setValue. The
                // timeout keeps running after a successful upload until requestCutout cancels it.
                uploadResult.postValue(resultPath);
            }

            @Override
            public void onFailure(String fileName, int code, String message) {
                VideoLogger.log("抠图：图片-上传-失败");
                cancelTimeout();
                uploadResult.postValue("(" + code + ")" + message);
            }

            @Override
            public void onProgress(String fileName, int progress) {
            }
        });
    }

    public void processImage(Activity activity, String imagePath, boolean isCamera) {
        //开启超时计时
        startTimeout();
        // The timeout is already running, so the empty-path branch must cancel it before
        // publishing null.
        if (TextUtils.isEmpty(imagePath)) {
            cancelTimeout();
            compressedFile.setValue(null);
            VideoLogger.log("抠图：图片压缩失败1");
            return;
        }
        // If compressImage returns null, RxJava 2's map turns that into a NullPointerException.
        // This routes an empty compression result to onCompressError, which also publishes null.
        compressDisposable = Flowable.just(imagePath)
                .observeOn(Schedulers.io())
                .map(s -> compressImage(activity, imagePath, isCamera, s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onImageCompressed, this::onCompressError);
    }

    private File compressImage(Activity activity, String imagePath, boolean isCamera, String originPath) throws Exception {
        // Only one path is loaded, so only the first output file is used. The rename listener
        // gives it a timestamped name.
        List<File> list = Luban.with(activity).load(imagePath).setRenameListener(path -> buildOutputName(isCamera, path)).get();
        if (list == null || list.isEmpty()) {
            cancelTimeout();
            return null;
        }
        VideoLogger.log("抠图：图片压缩成功");
        return list.get(0);
    }

    private void onImageCompressed(File file) throws Exception {
        compressedFile.setValue(file);
    }

    private void onCompressError(Throwable error) throws Exception {
        cancelTimeout();
        compressedFile.setValue(null);
        VideoLogger.log("抠图：图片压-缩失-败2");
    }

    // 轮询
    private void onPollTick(int source, String imageUrl, String imageBigUrl, int templateImageID, Long count) throws Exception {
        // count is the interval's tick index, from 0 to 3.
        VideoLogger.log("抠图：重试次数" + count);
        // Tick 3 arrives 30 seconds after polling started, and no answer has ended polling by
        // then.
        if (count == 3) {
            stopPolling(); //取消轮询
            resultLiveData.setValue(null);
        } else if (count == 1 || count == 2) {
            requestCutout(source, imageUrl, imageBigUrl, templateImageID);
        }
    }

    private void stopPolling() {
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
            pollingDisposable = null;
        }
    }

    private void startTimeout() {
        cancelled = false;
        // Emits once after 15 seconds, delivered on the main thread so setValue can be used.
        timeoutDisposable = Observable.timer(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeoutTick, Throwable::printStackTrace);
    }

    private void onTimeoutTick(Long tick) throws Exception {
        if (!cancelled) {
            timeoutLiveData.setValue(true);
        }
    }

    private void cancelTimeout() {
        cancelled = true;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    // 文件后续处理
    private void downloadImage(final int source, final DakaCamCutImageUrlEntity entity, final String finalImageUrl) {
        VideoLogger.log("抠图：开始-预下-载");
        // The numeric suffix on the download-failure message tells which step failed: 1 for this
        // download and 2 to 4 for checks in saveDownloadedFile. The suffix matches the negated
        // state value.
        GlideImageLoader.downloadFile(ApplicationHolder.getContext(), entity.segmentImageUrl, new GlideImageLoader.FileLoadCallback() {
            @Override
            public void onFailure() {
                VideoLogger.log("抠图：-预下载-失败");
                // 如果下载失败，以失败状态回调
                DakaCamCutImageUrlEntity resultEntity = new DakaCamCutImageUrlEntity();
                resultEntity.state = -1;
                resultEntity.msg = ApplicationHolder.getContext().getString(R.string.cut_result_download_fail) + "1";
                resultLiveData.setValue(resultEntity);
            }

            @Override
            public void onSuccess(@Nullable File file) {
                VideoLogger.log("抠图：预-下载-成功");
                saveDownloadedFile(source, entity, file, finalImageUrl);
            }
        });
    }

    private void saveDownloadedFile(int source, DakaCamCutImageUrlEntity entity, File imageResultFile, String imagePath) {
        if (imageResultFile == null || !imageResultFile.exists()) {
            DakaCamCutImageUrlEntity resultEntity = new DakaCamCutImageUrlEntity();
            resultEntity.state = -2;
            resultEntity.msg = ApplicationHolder.getContext().getString(R.string.cut_result_download_fail) + "2";
            resultLiveData.setValue(resultEntity);
            return;
        }

        // The separator is appended before the emptiness check, so a returned value is never an
        // empty string here.
        String rootFile = StorageUtil.getOrCreateFilesDir(ApplicationHolder.getContext(), "cutout") + File.separator;
        if (TextUtils.isEmpty(rootFile)) {
            DakaCamCutImageUrlEntity resultEntity = new DakaCamCutImageUrlEntity();
            resultEntity.state = -3;
            resultEntity.msg = ApplicationHolder.getContext().getString(R.string.cut_result_download_fail) + "3";
            resultLiveData.setValue(resultEntity);
            return;
        }
        // The copy is named from the original image URL plus the source, for example "abc" with
        // source 2 gives "abc_2".
        File destFile = new File(rootFile, imagePath + "_" + source);
        if (!imageResultFile.exists()) {
            DakaCamCutImageUrlEntity resultEntity = new DakaCamCutImageUrlEntity();
            resultEntity.state = -4;
            resultEntity.msg = ApplicationHolder.getContext().getString(R.string.cut_result_download_fail) + "4";
            resultLiveData.setValue(resultEntity);
            return;
        }
        VideoLogger.log("抠图：预下载文件保存成功");
        // After the copy, the server's entity, not the local file, is what observers receive.
        FileUtils.copyFile(imageResultFile.getPath(), destFile.getPath());
        resultLiveData.setValue(entity);
    }

    private static String buildOutputName(boolean isCamera, String originFileName) {
        // A null or empty name is returned unchanged. Any other name is replaced entirely, for
        // example a camera shot at millis 123 becomes "sampleapp_camera_123.jpg", and an album
        // image becomes "sampleapp_album123.jpg".
        if (TextUtils.isEmpty(originFileName)) return originFileName;
        final String prefix = isCamera ? "sampleapp_camera_" : "sampleapp_album";
        return prefix + System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops a compression still in progress so its callbacks do not set LiveData after
        // clearing.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
        cancelTimeout();
    }
}
