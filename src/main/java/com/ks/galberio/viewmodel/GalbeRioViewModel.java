/*
 * Runs an image flow in steps, each reporting through its own LiveData. compressFile shrinks the
 * picked image with Luban on an IO thread and publishes it to compressedFile. uploadImage sends a
 * file through FileStorageManager and posts the server URL or an error string. submitGalbeRio asks
 * the API to check the uploaded path, and queryGalbeRioResult submits the making task.
 * compressFile also starts a 60-second timer, and every failure path and every API reply calls
 * stopWaiting. As a result, timedOut fires only if none of them runs first; an upload success
 * leaves the timer running.
 */
package com.ks.galberio.viewmodel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.storage.FileStorageManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.cache.CacheUtil;
import top.zibin.luban.Luban;
import upload.UploadListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 换脸ViewModel，管理图片处理、上传和结果查询
 */
public class GalbeRioViewModel extends ViewModel {

    // 图片处理相关
    public MutableLiveData<File> compressedFile = new MutableLiveData<>();

    // 上传相关
    public MutableLiveData<String> uploadUrl = new MutableLiveData<>();

    // 识别相关
    public MutableLiveData<SubmitGalbeRioTaskResult> recognizeResult = new MutableLiveData<>();

    // 合成相关
    public MutableLiveData<SubmitGalbeRioTaskResult> makeResult = new MutableLiveData<>();

    // 超时控制
    public MutableLiveData<Boolean> timedOut = new MutableLiveData<>();

    /**
     * Holds the 60-second timer started by compressFile. Only startTimeout replaces it, and
     * stopWaiting disposes it and clears it to null.
     */
    private Disposable timeoutDisposable;
    private Disposable pendingDisposable;
    /**
     * Set by stopWaiting and cleared by startTimeout. The timeout handlers check it so that a
     * timer event arriving after the wait has ended does not publish timedOut.
     */
    private boolean stopped = false;

    // ========== 图片处理 ==========
    private Disposable submitDisposable;

    /**
     * The timer starts before the path check, so even the empty-path branch has to call
     * stopWaiting to cancel it again.
     */
    public void compressFile(Activity activity, String filePath, boolean isCamera) {
        // 开启超时
        startTimeout();
        // 检查文件路径
        if (TextUtils.isEmpty(filePath)) {
            stopWaiting();
            compressedFile.setValue(null);
            VideoLogger.logObject("自定义：-图-片-压-缩-失-败-1");
            return;
        }

        // The lambda passes filePath itself to compressImage, so the emitted source value is the
        // same string. Compression runs on Schedulers.io() and the result is delivered on the main
        // thread, where setValue is allowed.
        submitDisposable = Flowable.just(filePath)
                .observeOn(Schedulers.io())
                .map(source -> compressImage(activity, filePath, isCamera, source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    publishCompressedFile(file);
                }, throwable -> {
                    onCompressError(throwable);
                });
    }

    /**
     * Luban's get() compresses synchronously, which is why this runs inside the IO-thread map.
     * When Luban gives no files it returns null, and RxJava 2's map turns a null result into a
     * NullPointerException. That exception reaches onCompressError, which publishes null.
     */
    private File compressImage(Activity activity, String filePath, boolean isCamera, String source) throws Exception {
        List<File> fileList = Luban.with(activity)
                .load(filePath)
                .setRenameListener(path -> buildFileName(isCamera, path))
                .get();

        if (fileList != null && !fileList.isEmpty()) {
            VideoLogger.logObject("自-定-义：-图-片压-缩-成-功-");
            return fileList.get(0);
        } else {
            stopWaiting();
            return null;
        }
    }

    private static String buildFileName(boolean isCamera, String path) {
        // An empty path is returned unchanged. Otherwise the name is rebuilt from the source and
        // the current time. For example, at 1700000000000 ms a camera shot becomes
        // "camera_1700000000000.jpg", while an album pick becomes "album1700000000000.jpg" with no
        // underscore.
        return TextUtils.isEmpty(path) ? path : ((isCamera ? "camera_" : "album") + System.currentTimeMillis() + ".jpg");
    }

    private void publishCompressedFile(File file) throws Exception {
        compressedFile.setValue(file);
    }
    
    private void onCompressError(Throwable throwable) throws Exception {
        stopWaiting();
        compressedFile.setValue(null);
        VideoLogger.logObject("自定义：-图-片-压-缩-失--败-2-");
    }

    // ========== 上传 ==========

    public void uploadImage(FragmentActivity activity, File file) {
        // The upload is tied to the activity's lifecycle under the key activity.toString(), so a
        // different activity instance gets its own binding.
        FileStorageManager.getInstance().bindLifecycle(activity.toString(), activity);
        FileStorageManager.getInstance().uploadFile(1, file, new UploadListener() {
            @Override
            public void onSuccess(String url, String serverUrl) {
                VideoLogger.logObject("融脸：-图-片-上-传-成-功-");
                // postValue is used because it may be called from any thread, unlike setValue.
                // Only serverPath is published, not the local url.
                uploadUrl.postValue(serverUrl);
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                VideoLogger.logObject("融脸：-图-片-上-传-失--败-");
                stopWaiting();
                // Failures go into the same uploadUrl LiveData as successes, formatted as "(" +
                // code + ")" + msg; for example, code 500 with message "busy" gives "(500)busy".
                // Observers must tell this string apart from a real URL.
                uploadUrl.postValue("(" + errorCode + ")" + msg);
            }

            @Override
            public void onProgress(String url, int progress) {
                
            }
        });
    }

    // ========== 人脸识别 ==========

    public void submitGalbeRio(String terminalTaskId, String serverPath) {
        // The result is built before the guard so that every outcome, including the early return,
        // carries serverPath back to the observer.
        SubmitGalbeRioTaskResult result = new SubmitGalbeRioTaskResult();
        result.serverPath = serverPath;
        if (TextUtils.isEmpty(serverPath) || TextUtils.isEmpty(terminalTaskId)) {
            stopWaiting();
            VideoLogger.logObject("融脸：-人-脸-识-别-失-败-1");
            recognizeResult.setValue(result);
            return;
        }
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .checkImageSafe(terminalTaskId, serverPath)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<SubmitGalbeRioTaskResult>() {
                    @Override
                    public void onSuccess(SubmitGalbeRioTaskResult data) {
                        stopWaiting();
                        // Only state is copied from the reply; the published object is still the
                        // local result, which keeps serverPath.
                        result.state = data.state;
                        recognizeResult.setValue(result);
                    }

                    @Override
                    public void onFailure(ApiException apiError) {
                        stopWaiting();
                        VideoLogger.logObject("融脸：-人-脸-识-别-失-败--2-");
                        // Codes 401, 402 and 406 are also passed to LoginRouter.handleErrorCode.
                        // Any non-null error copies its code and message into result. A null error
                        // publishes result with only serverPath.
                        if(apiError != null) {
                            int state = apiError.code;
                            if(state == 401 || state == 402 || state == 406){
                                LoginRouter.handleErrorCode(state);
                            }
                            result.state = apiError.code;
                            result.msg = apiError.getMessage();
                        }
                        recognizeResult.setValue(result);
                    }
                });
    }

    // ========== 人脸合成 ==========

    public void queryGalbeRioResult(String actTemplateId, String imageList, int taskType) {
        // All three inputs are required, and taskType must be positive; for example, 0 or -1
        // publishes null right away.
        if (TextUtils.isEmpty(imageList) || taskType <= 0 || TextUtils.isEmpty(actTemplateId)) {
            stopWaiting();
            VideoLogger.logObject("融脸：-图-片-识-别-失-败-1");
            makeResult.setValue(null);
            return;
        }

        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .submitGalbeRioTask(actTemplateId, imageList, taskType)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<SubmitGalbeRioTaskResult>() {
                    @Override
                    public void onSuccess(SubmitGalbeRioTaskResult data) {
                        stopWaiting();
                        if (data != null) {
                            VideoLogger.logObject("融脸：-图-片-识-别-成-功-");
                            // Both branches only log, except that an immediate success also stores
                            // false under "user_first_make_video". The reply is published in every
                            // non-null case.
                            if (data.isStartMaking()) {
                                // 队列
                                VideoLogger.logObject("融脸：-开-始-融-脸-等-待-中-");
                            } else if (data.hasMakeSuccess()) {
                                // 成功
                                CacheUtil.putBooleanToDefault("user_first_make_video", false);
                                VideoLogger.logObject("融脸：-接-口-直-接-返-回-成-功-视-频-");
                            }
                            makeResult.setValue(data);
                        } else {
                            VideoLogger.logObject("融脸：-图-片-识-别-失-败-3-");
                            makeResult.setValue(null);
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiError) {
                        stopWaiting();
                        VideoLogger.logObject("融脸：-图-片-识-别-失-败--2");
                        if(apiError != null) {
                            int state = apiError.code;
                            // Only codes 401, 402 and 406 produce a non-null result carrying the
                            // code and message before LoginRouter handles the code. Every other
                            // failure, and a null error, publishes null.
                            if(state == 401 || state == 402 || state == 406){
                                SubmitGalbeRioTaskResult errorResult = new SubmitGalbeRioTaskResult();
                                errorResult.state = apiError.code;
                                errorResult.msg = apiError.getMessage();
                                makeResult.setValue(errorResult);
                                LoginRouter.handleErrorCode(apiError.code);
                                return;
                            }
                        }
                        makeResult.setValue(null);
                    }
                });
    }

    // ========== 公共方法 ==========

    private void startTimeout() {
        // stopped is reset so that a stopWaiting from an earlier flow does not silence the new
        // timer. Any timer still running is disposed so that only one timer is ever live.
        stopped = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        // Observable.timer emits a single value after 60 seconds, and the handlers run on the main
        // thread, where setValue is legal.
        timeoutDisposable = Observable.timer(60L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout, this::onTimeoutError);
    }

    private void stopWaiting() {
        stopped = true;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    private void cancelSubmit() {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    private void onTimeout(Long aLong) throws Exception {
        if (!stopped) {
            timedOut.setValue(true);
        }
    }

    /**
     * A timer error is treated like a timeout unless waiting has already stopped; the stack trace
     * is printed either way.
     */
    private void onTimeoutError(Throwable throwable) throws Exception {
        if (!stopped) {
            timedOut.setValue(true);
        }
        throwable.printStackTrace();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The compression pipeline is disposed first, so no result is published after clearing.
        // stopWaiting then ends the timer.
        if (submitDisposable != null) {
            submitDisposable.dispose();
        }
        stopWaiting();
        cancelSubmit();
    }
}
