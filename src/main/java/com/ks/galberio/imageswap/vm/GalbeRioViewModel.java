/*
 * Runs the face-swap pipeline and reports each stage on its own LiveData, with null meaning that
 * stage failed. submitImage compresses the picked image into compressedFile. uploadImage uploads a
 * file and posts its URL to uploadUrl. recognizeFace requests the swap and polls until faceResult
 * is set. submitImage starts a 15-second timer that fires timeout unless it is stopped. Only an
 * upload failure, a compression failure, a call to recognizeFace or onCleared stops it, so the
 * timer covers compression and upload up to the point where recognition begins.
 */
package com.ks.galberio.imageswap.vm;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.storage.FileStorageManager;
import com.ks.galberio.imageswap.entity.ImageFaceResult;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import galberio.GalbeRioApi;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import exception.ApiException;
import app.cache.CacheUtil;
import top.zibin.luban.Luban;
import upload.UploadListener;

public class GalbeRioViewModel extends ViewModel {

    public MutableLiveData<String> uploadUrl = new MutableLiveData<>();
    public MutableLiveData<File> compressedFile = new MutableLiveData<>();
    public MutableLiveData<ImageFaceResult> faceResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> timeout = new MutableLiveData<>();

    private Disposable compressDisposable;

    private Disposable timeoutDisposable;

    private Disposable retryDisposable;

    private boolean cancelled = false;

    /**
     * The activity's toString() is the key that ties this upload to that activity's lifecycle. A
     * successful upload leaves the timeout running. recognizeFace is what stops it.
     */
    public void uploadImage(FragmentActivity activity, File file) {
        String key = activity.toString();
        FileStorageManager.getInstance().bindLifecycle(key, activity);
        FileStorageManager.getInstance().uploadFile(1, file, new UploadListener() {
            @Override
            public void onSuccess(String tag, String url) {
                VideoLogger.logObject("融脸：图片上传成功");
                // postValue is used because the upload callback may arrive off the main thread.
                uploadUrl.postValue(url);
            }

            @Override
            public void onFailure(String s, int i, String s1) {
                VideoLogger.logObject("融脸：图片上传失败" + i + "----" + s1);
                cancelTimeout();
                uploadUrl.postValue(null);
            }

            @Override
            public void onProgress(String s, int i) {

            }
        });
    }

    /**
     * Any earlier timer is disposed first, so repeated submits never leave two timers pending.
     * Clearing cancelled here re-arms the guard in onTimeoutTick.
     */
    private void startTimeout() {
        cancelled = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        timeoutDisposable = Observable.timer(15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onTimeoutTick(aLong), e -> e.printStackTrace());
    }

    /**
     * The cancelled flag drops a tick that was already on its way when cancelTimeout ran.
     */
    private void onTimeoutTick(Long aLong) throws Exception {
        if (cancelled) {
            return;
        }
        timeout.setValue(true);
    }

    private void cancelTimeout() {
        cancelled = true;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * The timer starts before the path check, so an empty path has to cancel it again before
     * reporting null.
     */
    public void submitImage(Activity activity, String faceImagePath, boolean isFromCamera) {
        startTimeout();
        if (TextUtils.isEmpty(faceImagePath)) {
            cancelTimeout();
            compressedFile.setValue(null);
            VideoLogger.logObject("融脸：图片压缩失败1");
            return;
        }
        compressDisposable = Flowable.just(faceImagePath)
                .observeOn(Schedulers.io())
                .map(path -> compressImage(activity, faceImagePath, isFromCamera, path))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onCompressed(file), e -> onCompressError(e));
    }

    /**
     * Only the first compressed file is used. When Luban returns nothing, this returns null.
     * RxJava 2 turns a null from map into an error, so that case also ends in onCompressError.
     */
    private File compressImage(Activity activity, String faceImagePath, boolean isFromCamera, String path) throws Exception {
        List<File> dest = Luban.with(activity).load(faceImagePath)
                .setRenameListener(s -> buildFileName(isFromCamera, s))
                .get();
        if (dest != null && !dest.isEmpty()) {
            VideoLogger.logObject("融脸：图片压缩成功");
            return dest.get(0);
        }
        cancelTimeout();
        return null;
    }


    /**
     * An empty original name is returned unchanged. Otherwise the name becomes a prefix plus the
     * current milliseconds, for example "camera_" + millis + ".jpg" for a camera shot.
     */
    private static String buildFileName(boolean isFromCamera, String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return (isFromCamera ? "camera_" : "album") + System.currentTimeMillis() + ".jpg";
    }

    private void onCompressed(File file) throws Exception {
        compressedFile.setValue(file);
    }

    private void onCompressError(Throwable e) throws Exception {
        cancelTimeout();
        compressedFile.setValue(null);
        VideoLogger.logObject("融脸：图片压缩失败2");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
        cancelTimeout();
    }

    /**
     * Every call, including the retries made from onRetryTick, first stops the submit timeout.
     * Missing input fails at once with a null result.
     */
    public void recognizeFace(String url, String styleId, int picIndex) {
        cancelTimeout();
        if (TextUtils.isEmpty(styleId) || picIndex <= 0 || TextUtils.isEmpty(url)) {
            VideoLogger.logObject("融脸：图片识别失败1");
            faceResult.setValue(null);
            return;
        }
        // Re-sends the request on ticks 1 and 2 and gives up on tick 3, ten seconds apart
        if (retryDisposable == null) {
            retryDisposable = Observable.intervalRange(0L, 4L, 0L, 10L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> onRetryTick(url, styleId, picIndex, aLong), e -> e.printStackTrace());
        }
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .makeFaceChange(url, styleId, picIndex)
                .compose(RxSchedulers.ioThread())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ImageFaceResult>() {
                    @Override
                    public void onSuccess(ImageFaceResult data) {
                        if (data != null) {
                            // A result that is still being made returns without cancelling the
                            // retry interval, so the next tick polls the server again.
                            if (data.isMaking()) {
                                VideoLogger.logObject("融脸：图片识别制作中");
                                return;
                            }
                            cancelRetry();
                            VideoLogger.logObject("融脸：图片识别成功");
                            // After a successful result the first-make flag is cleared, and a
                            // logged-in user's token is refreshed.
                            CacheUtil.putBooleanToDefault("user_first_make_image", false);
                            faceResult.setValue(data);
                            if (!LoginRouter.isGuest()) {
                                LoginRouter.refreshToken();
                            }
                        } else {
                            VideoLogger.logObject("融脸：图片识别失败3");
                            cancelRetry();
                            faceResult.setValue(null);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ImageFaceResult result = null;
                        if (e != null) {
                            VideoLogger.logObject("融脸：图片识别失败2" + " Code:" + e.code);
                            int code = e.code;
                            // For codes 401, 402 and 406, the observer gets a result whose state
                            // and msg carry the error instead of null. The code is also handed to
                            // LoginRouter.
                            if (code == 401 || code == 402 || code == 406) {
                                result = new ImageFaceResult();
                                result.state = e.code;
                                result.msg = e.getMessage();
                                LoginRouter.handleErrorCode(e.code);
                            }
                            // -102 leaves the retry timer running
                            if (e.code == -102) {
                                return;
                            }
                        }
                        cancelRetry();
                        faceResult.setValue(result);
                    }
                });
    }

    /**
     * Tick 0 arrives at once and is ignored, because recognizeFace has already sent the first
     * request.
     */
    private void onRetryTick(String url, String styleId, int picIndex, Long aLong) throws Exception {
        VideoLogger.logObject("融脸：重试次数" + aLong);
        if (aLong == 3) {
            cancelRetry();
            faceResult.setValue(null);
            return;
        }
        if (aLong == 1 || aLong == 2) {
            recognizeFace(url, styleId, picIndex);
        }
    }

    private void cancelRetry() {
        if (retryDisposable != null) {
            retryDisposable.dispose();
            retryDisposable = null;
        }
    }

}
