/*
 * Uploads a model photo through FileStorageManager and then asks the VideoEditApi service to run
 * face detection on an image URL, reporting each stage through LiveData. A 50-second timer starts
 * with each upload and raises timedOut unless it is cancelled first; an upload failure or a call
 * to detectFace cancels it, while a successful upload leaves it running. Since detectFace is the
 * only call here that stops the timer after a successful upload, it should follow uploadImage,
 * normally with the URL published in uploadResult.
 */
package com.ks.videoedit.vm;

import exception.ApiException;
import upload.UploadListener;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.storage.FileStorageManager;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.entity.DakaCamVideoFrameEntity;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FaceDetectViewModel extends ViewModel {

    private static final int TIMEOUT_SECONDS = 50;

    /**
     * Carries the remote URL on success, or on failure a string of the form "(errorCode)message",
     * for example "(-1)network error"; observers have to tell the two apart by content.
     */
    public MutableLiveData<String> uploadResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> timedOut = new MutableLiveData<>();
    public MutableLiveData<DakaCamVideoFrameEntity> faceResult = new MutableLiveData<>();

    /**
     * Handle of the pending timeout, so that a new upload or a cancel can dispose the previous
     * timer.
     */
    private Disposable timerDisposable;
    /**
     * Cleared by startTimeout and set by cancelTimeout; onTimeout reports nothing while it is
     * true.
     */
    private boolean cancelled = false;

    private void startTimeout() {
        // Any earlier timer is disposed first so only one timeout is pending at a time; the tick
        // is delivered on the main thread, which the setValue in onTimeout requires.
        cancelled = false;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        timerDisposable = Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout, Throwable::printStackTrace);
    }

    private void cancelTimeout() {
        cancelled = true;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Receives the timer's tick value, which is ignored.
     */
    private void onTimeout(Long aLong) throws Exception {
        if (!cancelled) {
            timedOut.setValue(true);
        }
    }

    public void uploadImage(FragmentActivity activity, File imageFile) {
        startTimeout();
        // Ties the upload manager to the activity's lifecycle under a key built from
        // activity.toString().
        FileStorageManager.getInstance().bindLifecycle(activity.toString(), activity);
        FileStorageManager.getInstance().uploadFile(
                4,
                imageFile,
                new UploadListener() {
                    @Override
                    public void onSuccess(String filePath, String cosUrl) {
                        VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a-\u6a21-\u7279-\u56fe-\u7247-\u4e0a\u4f20-\u6210-\u529f-");
                        // postValue works whatever thread the listener is called on; the timeout
                        // is deliberately left running at this point.
                        uploadResult.postValue(cosUrl);
                    }

                    @Override
                    public void onFailure(String filePath, int errorCode, String errorMessage) {
                        VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a-\u6a21-\u7279-\u56fe-\u7247-\u4e0a-\u4f20-\u5931-\u8d25");
                        // Stops the timer so a failed upload is not also reported as timed out.
                        cancelTimeout();
                        uploadResult.postValue("(" + errorCode + ")" + errorMessage);
                    }

                    @Override
                    public void onProgress(String filePath, int percent) {
                    }
                }
        );
    }

    public void detectFace(int modelId, String imageUrl, String extra) {
        // The timeout is stopped first, even when the URL is empty and no request follows.
        cancelTimeout();
        if (TextUtils.isEmpty(imageUrl)) {
            VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a-\u6a21-\u7279-\u4eba-\u8138-\u68c0-\u6d4b-\u5931-\u8d25-1");
            // A null faceResult is the shared signal for every failure path here: an empty URL, a
            // null response body or a request error.
            faceResult.setValue(null);
            return;
        }
        HttpManager.getInstance().createApi(VideoEditApi.class)
                .saveModelFace(modelId, imageUrl, extra)
                .compose(RxSchedulers.resultTransformer())
                .compose(RxSchedulers.schedulerTransformer())
                .subscribe(new ApiSubscriber<DakaCamVideoFrameEntity>() {
                    @Override
                    public void onSuccess(DakaCamVideoFrameEntity t) {
                        if (t != null) {
                            // Only a passing check gets the original image URL attached; a failing
                            // result is still published, so observers must read checkResult rather
                            // than test for null.
                            if (t.checkResult) {
                                VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a\u6a21-\u7279-\u4eba-\u8138-\u68c0-\u6d4b-\u6210-\u529f- " + t.modelFaceUrl);
                                t.originalImageUrl = imageUrl;
                            } else {
                                VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a\u6a21-\u7279-\u4eba-\u8138-\u68c0-\u6d4b-\u5931-\u8d25-3");
                            }
                            faceResult.setValue(t);
                        } else {
                            VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a\u6a21-\u7279-\u4eba-\u8138-\u68c0-\u6d4b-\u5931-\u8d25-4");
                            faceResult.setValue(null);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("\u81ea\u5b9a\u4e49\uff1a-\u6a21-\u7279-\u4eba-\u8138-\u68c0\u6d4b-\u5931-\u8d25--2");
                        faceResult.setValue(null);
                    }
                });
    }
}
