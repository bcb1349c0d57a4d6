/*
 * Drives a three-step image flow: compress a picked image, upload the file, then request
 * recognition, with each step reporting only through its own LiveData. No method here calls the
 * next step, so whoever observes compressedFile and uploadPath has to start upload and recognize.
 * compress starts a 60-second timer that posts true to timeoutEvent unless something cancels it
 * first. The failure paths, recognition and onCleared cancel it, but successful compression and a
 * successful upload leave it running. The timer handle and the cancelled flag are the state these
 * steps share.
 */
package com.dorbeno.cartoon.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.storage.FileStorageManager;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import exception.ApiException;
import app.cartoon.CartoonApi;
import upload.UploadListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import top.zibin.luban.Luban;

public class ImageRecognizeViewModel extends ViewModel {
    /**
     * Handle from startTimeout; cancelTimeout disposes it and sets it to null, so a second cancel
     * does nothing.
     */
    private Disposable timeoutDisposable;
    /**
     * Kept only so onCleared can dispose a compression still in flight.
     */
    private Disposable compressDisposable;
    public MutableLiveData<CartoonResult> recognitionResult = new MutableLiveData<>();
    public MutableLiveData<String> uploadPath =  new MutableLiveData<>();
    public MutableLiveData<File> compressedFile =  new MutableLiveData<>();
    public MutableLiveData<Boolean> timeoutEvent =  new MutableLiveData<>();
    /**
     * Checked in onTimeout; startTimeout sets it false and cancelTimeout sets it true, so a timer
     * emission delivered after a cancel posts nothing.
     */
    private boolean cancelled = false;
    public void recognize(String imgPath,String id,String token){
        // Any empty argument fails at once without a request: the timer stops and null is
        // published as the failure value.
        if (TextUtils.isEmpty(id)||TextUtils.isEmpty(token)||TextUtils.isEmpty(imgPath)){
            cancelTimeout();
            VideoLogger.logObject("融脸：图片识别失败1");
            recognitionResult.setValue(null);
            return;
        }
        HttpManager.getInstance().createApi(CartoonApi.class)
                .makeCartoon(imgPath,id,token)
                .compose(RxSchedulers.requestTransformer())
                .compose(RxSchedulers.resultTransformer())
                .subscribe(new ApiSubscriber<CartoonResult>() {
                    @Override
                    public void onSuccess( CartoonResult response) {
                        cancelTimeout();
                        if (response!=null){
                            VideoLogger.logObject("融脸：图片识别成功");
                            recognitionResult.setValue(response);
                            // The result is published before the token refresh, so observers still
                            // receive the forbidden response.
                            if (response.isForbid()){
                                LoginRouter.refreshToken();
                            }
                        } else {
                            VideoLogger.logObject("融脸：图片识别失败3");
                            recognitionResult.setValue(null);
                        }

                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        cancelTimeout();
                        VideoLogger.logObject("融脸：图片识别失败2");
                        // Only these three codes become a CartoonResult that carries the code as
                        // state and the exception message, and they are also passed to
                        // LoginRouter. Any other code, or a null exception, publishes null.
                        if (exception!=null&&(exception.code==401
                                ||exception.code==402
                                ||exception.code==406)){
                            CartoonResult cartoonResult = new CartoonResult();
                            cartoonResult.state = exception.code;
                            cartoonResult.msg = exception.getMessage();
                            recognitionResult.setValue(cartoonResult);
                            LoginRouter.handleErrorCode(exception.code);
                        } else {
                            recognitionResult.setValue(null);
                        }

                    }
                });
    }

    /**
     * Registers the owner with the storage manager under its toString key before the upload
     * begins.
     */
    public void upload(FragmentActivity owner,File filePath){
        FileStorageManager.getInstance().bindLifecycle(owner.toString(),owner);
        FileStorageManager.getInstance().uploadFile(5, filePath, new UploadListener() {
            @Override
            public void onProgress(String s, int i) {

            }

            @Override
            public void onSuccess(String s, String s1) {
                VideoLogger.logObject("融脸：图片上传成功");
                // postValue can be called from any thread, so this works whichever thread the
                // listener calls back on; the success path leaves the timer running.
                uploadPath.postValue(s1);
            }

            @Override
            public void onFailure(String s, int i, String s1) {
                VideoLogger.logObject("融脸：图片上传失败"+i+"----"+s1);
                cancelTimeout();
                uploadPath.postValue(null);
            }
        });
    }

    /**
     * head picks the camera_ or album file name prefix. The timer starts before the path check, so
     * an empty path still runs startTimeout and then cancelTimeout, which leaves cancelled true.
     */
    public void compress(Context context,String path,boolean head){
        startTimeout();
        if (TextUtils.isEmpty(path)){
            cancelTimeout();
            compressedFile.setValue(null);
            VideoLogger.logObject("融脸：图片压缩失败1");
            return;
        }
        // Compression runs on the io scheduler and the result returns to the main thread, where
        // setValue is allowed.
        compressDisposable = Flowable.just(path).observeOn(Schedulers.io())
                .map(picPath->compressImage(context, path, head, picPath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCompressed,(e)->{
                    onCompressError(e);
                });
    }

    /**
     * Returns the first compressed file. If Luban returns nothing, the timer stops and null is
     * returned; in RxJava 2, map signals a null result as an error, so that case ends in
     * onCompressError with a null compressedFile.
     */
    private File compressImage(Context context,String path, boolean head,String picPath) throws Exception {
        List<File> files = Luban.with(context)
                .load(path)
                .setRenameListener(originalName -> buildFileName(head,originalName))
                .get();
        if (files!=null&&!files.isEmpty()){
            VideoLogger.logObject("融脸：图片压缩成功");
            return files.get(0);
        }
        cancelTimeout();
        return null;

    }

    /**
     * An empty original name is returned unchanged. Otherwise head=true at millisecond 123 gives
     * camera_123.jpg, and head=false gives album123.jpg with no underscore.
     */
    private static String buildFileName(boolean head, String originalName) {
        if (TextUtils.isEmpty(originalName)){
            return originalName;
        }
        return (head?"camera_":"album")+System.currentTimeMillis()+".jpg";
    }

    private void onCompressed(File file) throws Exception {
        compressedFile.setValue(file);
    }

    private void onCompressError(Throwable throwable) throws Exception {
        cancelTimeout();
        compressedFile.setValue(null);
        VideoLogger.logObject("融脸：图片压缩失败2");
    }
    // Reports a timeout after 60 seconds unless cancelled before
    private void startTimeout() {
        cancelled = false;
        // Disposing the earlier timer means only the most recent compress call can produce a
        // timeout.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        timeoutDisposable = Observable.timer(60L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout, Throwable::printStackTrace);
    }
    private void cancelTimeout() {
        cancelled = true;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }
    /**
     * The tick value is ignored; the cancelled flag alone decides whether the event is posted.
     */
    private void onTimeout(Long aLong) throws Exception {
        if (!cancelled) {
            timeoutEvent.setValue(true);
        }

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops a pending compression from writing into compressedFile after the ViewModel is
        // cleared.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
        cancelTimeout();
    }
}
