/*
 * Drives the custom-video flow's background work and reports each outcome through public LiveData
 * fields that the UI observes. An image is compressed with Luban on an io thread, uploaded through
 * FileStorageManager, then checked with checkImageSafe. One 50-second timer, started by
 * compressImageFile, covers that whole chain until a failure path or detectFace cancels it. Other
 * VideoEditApi calls cover order status, template submission, paged task lists and id lists sent
 * to deleteVideos, and most failures surface as null or false in the matching LiveData. Paging
 * keeps pageIndex and loadMode as state shared between a request and its callback.
 */
package com.ks.videoedit.vm;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.LoginRouter;
import com.ks.base.storage.FileStorageManager;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.CustomeVideoTemplateTaskResultEntity;
import com.ks.videoedit.entity.DakaCamCustomListTaskEntity;
import com.ks.videoedit.entity.DakaCamImageUrlEntity;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import top.zibin.luban.Luban;
import exception.ApiException;
import upload.UploadListener;

public class CustomVideoViewModel extends ViewModel {
    /**
     * Holds the server's reply to submitTemplate, or null for rejected input, an empty reply or a
     * request failure, so null alone does not say which.
     */
    public MutableLiveData<CustomeVideoTemplateTaskResultEntity> templateResult = new MutableLiveData<>();
    /**
     * True only when getMakingOrder returns an entity with a non-empty orderNo; a failed request
     * also yields false.
     */
    public MutableLiveData<Boolean> orderExists = new MutableLiveData<>();
    public MutableLiveData<DakaCamImageUrlEntity> faceResult = new MutableLiveData<>();
    /**
     * Gets the upload key on success and a "(code)message" string on failure, so observers receive
     * a String either way.
     */
    public MutableLiveData<String> uploadedUrl = new MutableLiveData<>();
    public MutableLiveData<File> compressedFile = new MutableLiveData<>();
    public MutableLiveData<Boolean> compressTimedOut = new MutableLiveData<>();
    /**
     * The pending 50-second compression timer; startCompressTimeout disposes any earlier one
     * first, so at most one is pending.
     */
    private Disposable timeoutDisposable;
    /**
     * Checked by onCompressTimeout as well as disposal, so once cancelCompressTimeout has run no
     * timeout is reported.
     */
    private boolean compressCancelled = false;
    public MutableLiveData<List<CustomTaskEntity>> taskList = new MutableLiveData<>();
    public MutableLiveData<Boolean> lastPageReached = new MutableLiveData<>();
    /**
     * Set to the loadMode that was current when the page response arrived, after taskList and
     * lastPageReached are updated.
     */
    public MutableLiveData<Integer> loadState = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();
    public MutableLiveData<Boolean> batchCheckResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> urlCheckResult = new MutableLiveData<>();
    /**
     * The compression subscription; each compressImageFile call overwrites it, and onCleared
     * disposes only the latest one.
     */
    private Disposable loadDisposable;
    /**
     * Read by the callbacks when the response arrives, not captured per call, so if two
     * loadTaskPage calls overlap both callbacks see the newer mode.
     */
    private int loadMode;
    /**
     * 1-based page of the latest request; it is rolled back when a mode-2 load returns empty or
     * fails.
     */
    private int pageIndex;

    /**
     * Luban rename callback: a non-empty name is replaced by a fresh one, e.g. camera=true gives
     * "camera_<millis>.jpg" and camera=false gives "album<millis>.jpg". An empty name is returned
     * unchanged.
     */
    private static String buildOutputName(boolean z, String name) {
        return !TextUtils.isEmpty(name) ?
                (z ? "camera_" : "album") + System.currentTimeMillis() + ".jpg" :
                name;
    }

    /**
     * Fires on the main thread 50 seconds after startCompressTimeout unless cancelled; only a true
     * value is ever posted here.
     */
    private void onCompressTimeout(Long timeout) throws Exception {  // 压缩超时
        if (!compressCancelled) {
            compressTimedOut.setValue(true);
        }
    }

    /**
     * Runs on an io thread, and Luban's get() compresses synchronously. On an empty result it
     * stops the timer and returns null, which RxJava 2's map turns into a NullPointerException, so
     * onCompressError then publishes null.
     */
    private File compressImage(Activity activity, String filePath, boolean camera, String extra) throws Exception {
        List<File> files = Luban.with(activity)
                .load(filePath)
                .setRenameListener(s -> buildOutputName(camera, s))
                .get();
        if (files != null && !files.isEmpty()) {
            VideoLogger.logObject("自定义：图片压缩成功");
            return files.get(0);
        } else {
            cancelCompressTimeout();
            return null;
        }
    }

    /**
     * Sets the flag before disposing, so a timeout already on its way to onCompressTimeout is
     * still suppressed.
     */
    private void cancelCompressTimeout() {
        compressCancelled = true;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    private void startCompressTimeout() {
        compressCancelled = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        timeoutDisposable = Observable
                .timer(50, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> onCompressTimeout(l), Throwable::printStackTrace);
    }

    /**
     * Ends the timeout window and publishes null so the observer treats it like an empty path.
     */
    private void onCompressError(Throwable error) throws Exception {  // 压缩失败
        cancelCompressTimeout();
        compressedFile.setValue(null);
        VideoLogger.logObject("自定义：图片压缩失败2");
    }

    /**
     * Sends the ids to deleteVideos and reports true on success or false on failure. An empty list
     * reports true with no request.
     */
    public void checkTaskList(List<String> taskIds) {
        if (taskIds.isEmpty()) {  // 筛掉空数组
            batchCheckResult.setValue(true);
            return;
        }
        // This adds to the caller's list, so the list must accept add. A single id ["a1"] is sent
        // as ["a1", "Placeholder999"].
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
                        batchCheckResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        batchCheckResult.setValue(false);
                    }
                });
    }

    /**
     * An empty url reports true with no request. Otherwise the url is always sent with the
     * placeholder as a two-element array, matching the padding in checkTaskList.
     */
    public void checkTaskUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            urlCheckResult.setValue(true);
            return;
        }
        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .deleteVideos(new String[]{url, "Placeholder999"})
                .compose(RxSchedulers.ioTransformer())
                .compose(RxSchedulers.mainTransformer())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (urlCheckResult != null) {
                            urlCheckResult.setValue(true);
                        }
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        if (urlCheckResult != null) {
                            urlCheckResult.setValue(false);
                        }
                    }
                });
    }

    /**
     * Only a non-empty orderNo counts as an order in progress; a null entity, a blank orderNo and
     * a request failure all post false.
     */
    public void queryOrderStatus() {  // 检查当前是否有订单制作中
        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .getMakingOrder()
                .compose(RxSchedulers.mainTransformer())
                .compose(RxSchedulers.ioTransformer())
                .subscribe(new ApiSubscriber<CustomeVideoTemplateTaskResultEntity>() {
                    @Override
                    public void onSuccess(CustomeVideoTemplateTaskResultEntity entity) {
                        if (entity != null && !TextUtils.isEmpty(entity.orderNo)) {
                            VideoLogger.logObject("自定义：-查-询-当-前-有-订-单-制-作-");
                            orderExists.setValue(true);
                        } else {
                            VideoLogger.logObject("自定义：-查-询-当-前-无-订-单-制-作");
                            orderExists.setValue(false);
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        VideoLogger.logObject("自定义：-查-询-是-否-有-订-单-接-口-失-败-");
                        orderExists.setValue(false);
                    }
                });
    }

    /**
     * Results arrive through postValue, so the listener may be called on any thread.
     */
    public void uploadImage(FragmentActivity activity, File file) {
        // The activity's toString() is the key that ties the upload to this activity's lifecycle.
        FileStorageManager.getInstance().bindLifecycle(activity.toString(), activity);
        FileStorageManager.getInstance().uploadFile(3, file, new UploadListener() {
            @Override
            public void onSuccess(String objectName, String key) {
                VideoLogger.logObject("自定义：-Oss-图-片-上-传-成-功-");
                uploadedUrl.postValue(key);
            }

            @Override
            public void onFailure(String objectName, int errorCode, String message) {
                VideoLogger.logObject("自定义：Oss-图-片-上-传-失-败");
                // A failed upload ends the compression timeout window, so no timeout follows the
                // failure message.
                cancelCompressTimeout();
                uploadedUrl.postValue("(" + errorCode + ")" + message);
            }

            @Override
            public void onProgress(String objectName, int progress) {

            }
        });
    }

    /**
     * Starts the shared timeout, compresses on an io thread and publishes the File or null on the
     * main thread; the caller then passes the file to uploadImage.
     */
    public void compressImageFile(Activity activity, String path, boolean isCamera) {
        // The timer starts before validation, which is why the empty-path branch must cancel it
        // again.
        startCompressTimeout();
        if (TextUtils.isEmpty(path)) {
            cancelCompressTimeout();
            compressedFile.setValue(null);
            VideoLogger.logObject("自定义：-图-片-压-缩-失-败-1-");
            return;
        }
        loadDisposable = Flowable.just(path)
                .observeOn(Schedulers.io())
                .map(s -> compressImage(activity, path, isCamera, s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishCompressedFile, error -> onCompressError(error));
    }

    private void publishCompressedFile(File file) throws Exception {
        compressedFile.setValue(file);
    }

    /**
     * Mode 2 requests the next page; any other mode restarts at page 1. For example, after pages 1
     * and 2, mode 2 asks for page 3, while mode 1 asks for page 1 again.
     */
    public void loadTaskPage(int mode) {
        this.loadMode = mode;
        if (mode == 2) {
            ++this.pageIndex;
        } else {
            this.pageIndex = 1;
        }
        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .listCustomTasks(this.pageIndex)
                .compose(RxSchedulers.ioTransformer())
                .compose(RxSchedulers.mainTransformer())
                .subscribe(new ApiSubscriber<DakaCamCustomListTaskEntity>() {
                    @Override
                    public void onSuccess(DakaCamCustomListTaskEntity entity) {
                        // Any non-empty list is published; a null entity or an empty list goes to
                        // the else branch.
                        if (entity != null && !entity.list.isEmpty()) {
                            taskList.setValue(entity.list);
                            // With totalPages 3 and pageIndex 3, the page just loaded is the last
                            // one, so lastPageReached is set to true.
                            if (entity.totalPages <= pageIndex) {
                                lastPageReached.setValue(true);
                            }
                        } else {
                            // An empty mode-2 page undoes the increment, so pageIndex stays at the
                            // last page that had data.
                            if (loadMode == 2) {
                                --pageIndex;
                            }
                            taskList.setValue(new ArrayList<>());
                            lastPageReached.setValue(true);
                        }
                        loadState.setValue(loadMode);
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        // A null list plus loadFailed marks a failure, unlike the empty list that
                        // marks no more data. The mode-2 rollback lets a retry ask for the same
                        // page again.
                        taskList.setValue(null);
                        loadFailed.setValue(true);
                        loadState.setValue(loadMode);
                        if (loadMode == 2) {
                            --pageIndex;
                        }
                    }
                });
    }

    /**
     * A templateId of 0 or an empty originalJson posts null with no request; otherwise the
     * server's entity, or null, lands in templateResult.
     */
    public void submitTemplate(int templateId, String originalJson, String reviewText) {
        if (templateId == 0) {
            VideoLogger.logObject("自定义：-模-板-提-交制-作-失-败-1");
            templateResult.setValue(null);
            return;
        }
        if (TextUtils.isEmpty(originalJson)) {
            VideoLogger.logObject("自定义：-模-板-提-交-制-作-失-败-2");
            templateResult.setValue(null);
            return;
        }
        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .makeCustomVideo(templateId, originalJson, reviewText)
                .compose(RxSchedulers.mainTransformer())
                .compose(RxSchedulers.ioTransformer())
                .subscribe(new ApiSubscriber<CustomeVideoTemplateTaskResultEntity>() {
                    @Override
                    public void onSuccess(CustomeVideoTemplateTaskResultEntity entity) {
                        if (entity == null) {
                            VideoLogger.logObject("自定义：-模-板-提-交-服-务-端-未-进-入-制-作-中-");
                            templateResult.setValue(null);
                        } else {
                            VideoLogger.logObject("自定义：-模-板-提-交-服-务-端-开-始制-作-视-频-state:" + entity.state + "  " + entity.msg);
                            templateResult.setValue(entity);
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        VideoLogger.logObject("自定义：-模-板-提-交-服-务-端-制-作-失-败-");
                        templateResult.setValue(null);
                    }
                });
    }

    /**
     * Stops the compression timer and the latest compression subscription when the ViewModel is
     * discarded.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        cancelCompressTimeout();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    /**
     * Checks the uploaded image url with checkImageSafe and publishes an entity carrying that url,
     * or null.
     */
    public void detectFace(String requestId, String url) {
        // Detection is the last step of the compress and upload chain, so the 50-second timeout
        // window closes here whatever the outcome.
        cancelCompressTimeout();
        if (TextUtils.isEmpty(url)) {
            VideoLogger.logObject("自定义：-用-户-人-脸-检-测-失-败-1-");
            faceResult.setValue(null);
        } else {
            HttpManager.getInstance()
                    .createApi(VideoEditApi.class)
                    .checkImageSafe(requestId, url)
                    .compose(RxSchedulers.mainTransformer())
                    .compose(RxSchedulers.ioTransformer())
                    .subscribe(new ApiSubscriber<DakaCamImageUrlEntity>() {
                        @Override
                        public void onSuccess(DakaCamImageUrlEntity entity) {
                            if (entity != null) {
                                VideoLogger.logObject("自定义：-用-户-人-脸-检-测-成-功-");
                                // A forbidden result still reaches faceResult after the token
                                // refresh, so the observer can react to it.
                                if (entity.isForbid()) {
                                    LoginRouter.refreshToken();
                                    VideoLogger.logObject("自定义：-用-户-人-脸-检-测-用-户-已-被-封-禁-");
                                }
                                // Copies the checked url onto the entity so observers get it
                                // together with the result.
                                entity.originalImageUrl = url;
                                faceResult.setValue(entity);
                            } else {
                                VideoLogger.logObject("自定义：用-户-人-脸-检-测-失-败-3-");
                                faceResult.setValue(null);
                            }
                        }

                        @Override
                        public void onFailure(ApiException apiException) {
                            DakaCamImageUrlEntity entity = null;
                            if (apiException != null) {
                                VideoLogger.logObject("自定义：-用-户-人-脸-检-测-失-败-2 Code:" + apiException.code);
                                // Only these three codes get a synthetic entity whose state is the
                                // code and whose msg is the exception message; any other code, or
                                // a null exception, posts null.
                                if (apiException.code == 401 || apiException.code == 402 || apiException.code == 406) {
                                    entity = new DakaCamImageUrlEntity();
                                    entity.state = apiException.code;
                                    entity.msg = apiException.getMessage();
                                    LoginRouter.handleErrorCode(apiException.code);
                                }
                            }
                            faceResult.setValue(entity);
                        }
                    });
        }
    }
}
