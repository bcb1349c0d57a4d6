/*
 * Drives the custom-template flow of a video editor screen. It decides which re-encoding a local
 * video needs, runs that clip through EpEditor with one retry, and uploads the video and images
 * through FileStorageManager. It then has the server check the uploaded images and submit the
 * video, and reports each outcome to the UI through public LiveData fields. getCutType produces
 * the flag string that clipVideoIfNeeded consumes, and calcClipSize turns the source size into the
 * target size. A single timer, started by startTimeout and ended by stopPolling, is shared by the
 * clip and image-check steps; if it fires before stopPolling, the held request is cancelled and
 * timeout becomes true. onCleared cancels tagged requests, uploads and the timer.
 */
package com.ks.videoedit.vm;

import exception.ApiException;

import VideoHandle.OnEditorListener;
import VideoHandle.EpVideo;
import VideoHandle.EpEditor;

import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.CacheUtil;
import app.stats.AdEventTracker;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.storage.FileStorageManager;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamImageUrlsEntity;
import com.ks.videoedit.entity.DakaCamVideoCheckEntity;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.util.MediaInfoUtils;

import upload.UploadListener;

public class CustomTemplateEditViewModel extends ViewModel {

    /**
     * Clip progress from the editor callback, posted as the reported value multiplied by 100.
     */
    public MutableLiveData<Float> progress = new MutableLiveData<>();
    /**
     * True when no clip is needed or the clip finished; false for a missing task or cache path, or
     * after the second failed attempt.
     */
    public MutableLiveData<Boolean> clipSuccess = new MutableLiveData<>();
    /**
     * After uploadVideo this holds null when the file does not exist, the server path on success,
     * or a "(code)message" text on failure, e.g. code 500 with message "busy" gives "(500)busy".
     */
    public MutableLiveData<String> uploadedPath = new MutableLiveData<>();
    public MutableLiveData<Integer> uploadProgress = new MutableLiveData<>();
    /**
     * (1, "") means the images passed, (-1, errCode) means they were rejected with a reason, any
     * other pair carries an upload or request error code and message, and null is a failure
     * without details.
     */
    public MutableLiveData<Pair<Integer,String>> checkResult = new MutableLiveData<>();//图片检测结果
    public MutableLiveData<DakaCamVideoCheckEntity> videoCheckResult = new MutableLiveData<>();//视频提交审核结果
    /**
     * Failed clip attempts since clipVideoIfNeeded last reset it; the second failure ends
     * retrying.
     */
    private int retryCount;
    /**
     * Null after a successful clip and set to a string resource after the final clip failure;
     * nothing else assigns it.
     */
    public String errorMessage;
    /**
     * Set true when the shared timer fires before stopPolling was called.
     */
    public MutableLiveData<Boolean> timeout = new MutableLiveData<>();

    /**
     * Timer length in seconds for a clip including its retry, and for the whole image upload and
     * check.
     */
    private static final int CLIP_TIMEOUT_SECONDS = 90;
    private static final int IMAGE_TIMEOUT_SECONDS = 50;

    /**
     * Size caps: the LOW pair applies by default and the HIGH pair when
     * AppServiceHelper.getResolution() returns 1080.
     */
    private static final int LOW_LONG_SIDE = 1280;
    private static final int LOW_SHORT_SIDE = 720;
    private static final int HIGH_LONG_SIDE = 1920;
    private static final int HIGH_SHORT_SIDE = 1080;

    /**
     * Tags given to the API subscribers; onCleared cancels requests by these same strings.
     */
    private static final String CHECK_SAFE_TAG_KEY = "check_safe_tag";
    private static final String QUERY_SAFE_TAG_KEY = "query_safe_tag";

    private long uploadStartTime;
    /**
     * Filled in upload completion order, not input order; reaching the local image count triggers
     * the check.
     */
    private final List<String> uploadedImageUrls = new ArrayList<>();//本地图片上传后的地址
    private Disposable timerDisposable;
    private Disposable requestDisposable;
    /**
     * getCutType joins the CUT flags by plain concatenation, e.g. "CUT_FPSCUT_RESOLUTION", and
     * clipVideo tests each with contains; NON_CUT alone means no re-encode.
     */
    public static final String NON_CUT_FLAG = "NON_CUT";
    private static final String CUT_TIME_FLAG = "CUT_TIME";
    private static final String CUT_RESOLUTION_FLAG = "CUT_RESOLUTION";
    private static final String CUT_FPS_FLAG = "CUT_FPS";


    /**
     * Uploads the file and reports through uploadProgress and uploadedPath. A missing file also
     * stops the shared timer so a pending timeout will not fire. The lifecycle binding is keyed by
     * this ViewModel's toString().
     */
    public void uploadVideo(FragmentActivity activity, File file) {
        if (!file.exists()) {
            uploadedPath.postValue(null);
            stopPolling();
            return;
        }
        uploadStartTime = System.currentTimeMillis();
        FileStorageManager.getInstance().bindLifecycle(toString(), activity);
        FileStorageManager.getInstance().uploadFile(4, file, new UploadListener() {
            @Override
            public void onProgress(String requestPath, int progress) {
                uploadProgress.postValue(progress);
            }

            @Override
            public void onSuccess(String requestPath, String resultPath) {

                VideoLogger.logObject("自定义模板：视频上传时长:" + ( System.currentTimeMillis() - uploadStartTime)+"毫秒, requestPath:"+requestPath+"  resultPath:"+resultPath);
                uploadedPath.postValue(resultPath);
            }

            @Override
            public void onFailure(String requestPath, int code, String error) {
                VideoLogger.logObject("自定义模板：上传服务器失败:code="+code+"   message="+error);
                // The timer is stopped before posting so the failure text is not followed by a
                // timeout.
                stopPolling();
                uploadedPath.postValue("(" + code + ")" + error);
            }
        });
    }



    /**
     * Builds one EpEditor run from the flags: a time trim only when the task duration is in 1..30,
     * a size only with CUT_RESOLUTION, a frame rate only with CUT_FPS. Success clears errorMessage
     * and stops the timer; failure re-enters this method once and reports false on the second
     * failure. Callers must reset retryCount first, as clipVideoIfNeeded does.
     */
    private void clipVideo(CustomTaskEntity data, final String cutType, final int clipWidth, final int clipHeight) {

        final String input = data.localVideo;
        final String output = data.getClipCachePath();
        VideoLogger.warn("自定义模板 DakaCamEditVideoViewModel clipVideo: cutType="+cutType+" input="+input+"" +
                " out="+output+" width="+clipWidth+" height="+clipHeight+" start="+data.startTime+" end="+data.endTime);
        EpVideo media = new EpVideo(input) ;
        EpEditor.OutputOption composer = new EpEditor.OutputOption(output);

        if (cutType.contains(CUT_TIME_FLAG) && data.duration > 0 && data.duration <= 30) {//只有30秒以内才能用这个
            //进行裁剪时间
            int startTime = data.startTime/1000;
            int endTime = data.duration;
            media.clip(startTime, endTime);
        }

        boolean hasCutResolution = false;
        if (cutType.contains(CUT_RESOLUTION_FLAG)) {
            //进行裁剪分辨率
            hasCutResolution = true;
            composer.setWidth(clipWidth);
            composer.setHeight(clipHeight);
        }

        if (cutType.contains(CUT_FPS_FLAG)) {
            //进行裁剪帧率
            composer.frameRate = CacheUtil.getIntFromDefault("customer_template_fps",30);
        }

        // Copied to a final local so the anonymous listener can choose the retry size.
        final boolean finalCuted = hasCutResolution;
        EpEditor.exec(media, composer, new OnEditorListener() {
            @Override
            public void onProgress(float percent) {
                VideoLogger.warn("自定义裁剪 composer.listener progress:" + percent);
                progress.postValue(percent * 100);
            }

            @Override
            public void onSuccess() {
                errorMessage = null;
                stopPolling();
                VideoLogger.logObject("自定义裁剪 onCompleted");
                clipSuccess.postValue(true);
            }

            @Override
            public void onFailure() {
                // Example: the first failure makes retryCount 1 and retries; the retry's failure
                // makes it 2 and posts false.
                retryCount++;
                if (retryCount >= 2) {
                    resetClipState();
                    clipSuccess.postValue(false);
                    errorMessage = ApplicationHolder.getApplication().getString(R.string.custom_clip_fail);
                } else {
                    int width = clipWidth;
                    int height = clipHeight;
                    if (finalCuted) {//分辨率裁剪重试时直接切720*1280的
                        width = LOW_SHORT_SIDE;
                        height = LOW_LONG_SIDE;
                    }
                    // The retry reuses the same task and flags; without the resolution flag the
                    // width and height stay as computed.
                    clipVideo(data, cutType, width, height);
                }
                // The failure event is tracked on every failed attempt, including the one that
                // triggers the retry.
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("shareUrl", data.shortVideoPlatformShareUrl);
                AdEventTracker.onEventWithMap(ApplicationHolder.getApplication(), "裁剪视频", "失败", paramMap);
            }
        });
    }

    public void resetClipState() {
    }

    public void clearStorage() {
        if (FileStorageManager.getInstance() != null) {
            FileStorageManager.getInstance().cancelAll();
        }
    }

    /**
     * Used by the timer tick to drop the held request when the timeout wins.
     */
    private void cancelRequest() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (HttpRequestManager.getInstance() != null) {
            HttpRequestManager.getInstance().cancelByTag(CHECK_SAFE_TAG_KEY);
            HttpRequestManager.getInstance().cancelByTag(QUERY_SAFE_TAG_KEY);
        }
        clearStorage();
        resetClipState();
        stopPolling();
    }

    /**
     * Sends the uploaded URLs for a safety check and maps the answer to checkResult; every path
     * stops the timer first. setValue is used, so this must run on the main thread.
     */
    private void checkImagesSafety(int type, List<String> imageUrls) {

        if (imageUrls == null || imageUrls.isEmpty()) {
            VideoLogger.logObject("自定义：-图-片-集-合-审-核-失-败-1");
            stopPolling();
            checkResult.setValue(null);
            return;
        }
        //只有一张图时补一个占位地址
        if (imageUrls.size() == 1) {
            // This appends to the caller's list, here uploadedImageUrls, so the request always
            // carries at least two entries.
            imageUrls.add("Placeholder999");
        }
        HttpManager.getInstance().createApi(VideoEditApi.class)
                .checkImagesSafe(type, (imageUrls.toArray(new String[0])))
                .compose(RxSchedulers.schedulersTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<DakaCamImageUrlsEntity>(CHECK_SAFE_TAG_KEY) {
                    @Override
                    public void onFailure(ApiException e) {
                        stopPolling();
                        if (e != null) {
                            VideoLogger.logObject("自定义：-图-片-集-合-审核-失-败-2- -C-o-d-e-:"+e.code);
                            // Observers receive the error pair and then null, except for code
                            // -102, where the pair stays as the last value.
                            Pair<Integer, String> pair = new Pair<>(e.code, e.getMessage());
                            checkResult.setValue(pair);
                            if (e.code == -102) {
                                return;
                            }
                        }
                        checkResult.setValue(null);
                    }

                    @Override
                    public void onSuccess(DakaCamImageUrlsEntity entity) {
                        stopPolling();
                        if (entity != null) {
                            // A passing check posts (1, ""); a rejection with a reason posts (-1,
                            // errCode); a rejection without a reason posts null.
                            if (entity.checkResult) {
                                VideoLogger.logObject("自定义：-图-片-集-合-审-核-成-功-");
                                Pair<Integer, String> pair = new Pair<>(1, "");
                                checkResult.setValue(pair);
                            } else if (entity.reason != null) {
                                Pair<Integer, String> pair = new Pair<>(-1, entity.reason.errCode);
                                VideoLogger.logObject("自定义：-图-片-集-合-审-核-失-败-3---"+entity.reason.errCode);
                                checkResult.setValue(pair);
                            } else {
                                VideoLogger.logObject("自定义：-图-片-集-合-审-核-失-败-4");
                                checkResult.setValue(null);
                            }
                        } else {
                            VideoLogger.logObject("自定义：-图-片-集-合-审-核-失-败-5");
                            checkResult.setValue(null);
                        }
                    }
                });
    }

    /**
     * needClip is the string from getCutType. Otherwise the target size is computed and the
     * 90-second timer started; retryCount is reset here because clipVideo's retry path re-enters
     * itself without resetting it.
     */
    public void clipVideoIfNeeded(String needClip, CustomTaskEntity uniqueTask) {
        if (uniqueTask == null || TextUtils.isEmpty(uniqueTask.getClipCachePath())) {
            clipSuccess.postValue(false);
            return;
        }
        if (NON_CUT_FLAG.equals(needClip)) {//无需裁剪，直接返回成功
            clipSuccess.postValue(true);
            return;
        }
        Pair<Integer, Integer> clipSize = calcClipSize(uniqueTask.width, uniqueTask.height);
        startTimeout(CLIP_TIMEOUT_SECONDS);
        retryCount = 0;
        clipVideo(uniqueTask, needClip, clipSize.first, clipSize.second);
    }

    /**
     * Starts the 50-second timer, clears earlier URLs and starts one upload per local image; the
     * check runs once all have succeeded. Any single failure stops the timer and posts (errorCode,
     * message) while other uploads continue. An empty list starts no upload and no check, so only
     * the timer ends the wait.
     */
    public void uploadImagesForCheck(FragmentActivity activity, int safeType, List<String> localImages) {
        startTimeout(IMAGE_TIMEOUT_SECONDS);
        FileStorageManager.getInstance().bindLifecycle(activity.toString(), activity);
        uploadedImageUrls.clear();
        for (int i = 0; i < localImages.size(); i++) {
            String item = localImages.get(i);
            FileStorageManager.getInstance().uploadFile(3, new File(item), new UploadListener() {
                @Override
                public void onProgress(String s, int i) {
                }

                @Override
                public void onSuccess(String requestUrl, String resultUrl) {
                    VideoLogger.logObject("自定义：数组图片上传成功");

                    uploadedImageUrls.add(resultUrl);
                    VideoLogger.logObject("自定义：数组图片长度-" + uploadedImageUrls.size());
                    // Counting instead of tracking indices: with three images the third success,
                    // in any order, triggers the check; a failed image never adds a URL, so the
                    // check is then not reached.
                    if (uploadedImageUrls.size() == localImages.size()) {
                        VideoLogger.logObject("自定义：开始检测图片审核");
                        checkImagesSafety(safeType, uploadedImageUrls);
                    }
                }

                @Override
                public void onFailure(String s, int errorCode, String message) {
                    VideoLogger.logObject("自定义：数组图片上传失败");
                    stopPolling();
                    Pair<Integer, String> pair = new Pair<>(errorCode, message);
                    checkResult.postValue(pair);
                }
            });
        }
    }

    /**
     * Decides which re-encode steps a video needs and returns their flags joined, or NON_CUT when
     * none apply or the local file is missing. Example with the default caps: a 60 fps 1920x1080
     * video whose selection covers its full length gives "CUT_FPSCUT_RESOLUTION".
     */
    public String getCutType(CustomTaskEntity uniqueTask) {
        VideoLogger.warn("自定义模板, needClipVideo");

        int defaultWidth = LOW_LONG_SIDE;
        int defaultHeight = LOW_SHORT_SIDE;
        int resolution = AppServiceHelper.getResolution();
        if (resolution == 1080) {
            defaultWidth = HIGH_LONG_SIDE;
            defaultHeight = HIGH_SHORT_SIDE;
        }

        if (uniqueTask != null && !TextUtils.isEmpty(uniqueTask.localVideo)
                && new File(uniqueTask.localVideo).exists()) {
            String cutType = "";
            double frameRate = MediaInfoUtils.getFrameRate(uniqueTask.localVideo);
            VideoLogger.warn("自定义模板, 用户视频 fps="+frameRate);
            if (frameRate > 30) {
                cutType = cutType + CUT_FPS_FLAG;
            }

            // The selected span is compared with totalDuration scaled by 1000; any shorter
            // selection adds CUT_TIME.
            if (uniqueTask.endTime - uniqueTask.startTime < uniqueTask.totalDuration*1000) {
                cutType = cutType + CUT_TIME_FLAG;
            }
            //宽高判断逻辑
            int clipRealWidth = uniqueTask.width;
            int clipRealHeight = uniqueTask.height;
            if (clipRealWidth > clipRealHeight) {
                if ((clipRealHeight > defaultHeight || clipRealWidth > defaultWidth)) {//长边要小于等于1280或者1920 短边要小于等于720或者1080
                    VideoLogger.logObject("自定义：需要裁剪分辨率:"+uniqueTask.width+"*"+uniqueTask.height);
                    cutType = cutType + CUT_RESOLUTION_FLAG;
                }
            } else {
                if ((clipRealWidth > defaultHeight || clipRealHeight > defaultWidth)) {
                    VideoLogger.logObject("自定义：需要裁剪分辨率:"+uniqueTask.width+"*"+uniqueTask.height);
                    cutType = cutType + CUT_RESOLUTION_FLAG;
                }
            }

            if (TextUtils.isEmpty(cutType)) {
                return NON_CUT_FLAG;
            } else {
                return cutType;
            }
        } else {
            return NON_CUT_FLAG;
        }
    }


    /**
     * Scales the source to fit the long and short caps while keeping the aspect ratio, using
     * integer division so results truncate. Zero in either dimension returns (0, 0). With the
     * default caps 1280/720, 3840x2160 gives (1280, 720); 2560x1600 first scales to 1280x800, the
     * height still exceeds 720, so it returns (1152, 720).
     */
    private Pair<Integer, Integer> calcClipSize(int currentClipRealWidth, int currentClipRealHeight) {
        int lowLongSide = LOW_LONG_SIDE;
        int lowShortSide = LOW_SHORT_SIDE;
        int resolution = AppServiceHelper.getResolution();
        if (resolution == 1080) {
            lowLongSide = HIGH_LONG_SIDE;
            lowShortSide = HIGH_SHORT_SIDE;
        }

        if (currentClipRealWidth != 0 && currentClipRealHeight != 0) {
            if (currentClipRealWidth > currentClipRealHeight) {
                int clipRealWidth = currentClipRealWidth;
                int clipRealHeight = currentClipRealHeight;
                if (clipRealWidth > lowLongSide) {
                    int currentWidth = lowLongSide;
                    int currentHeight = clipRealHeight * currentWidth / clipRealWidth;
                    if (currentHeight > lowShortSide) {
                        int finalHeight = lowShortSide;
                        int finalWidth = clipRealWidth * lowShortSide / clipRealHeight;
                        return new Pair<>(finalWidth, finalHeight);//横屏
                    } else {
                        return new Pair<>(currentWidth, currentHeight);//横屏
                    }
                } else {
                    // The width already fits, so only the height is capped, e.g. 1200x900 gives
                    // (960, 720).
                    if (clipRealHeight > lowShortSide) {
                        return new Pair<>(clipRealWidth * lowShortSide / clipRealHeight, lowShortSide);//横屏
                    }
                    return new Pair<>(currentClipRealWidth, currentClipRealHeight);//横屏
                }
            } else {
                // Squares are capped at the short side, e.g. 1080x1080 becomes 720x720 at the
                // default caps.
                if (currentClipRealWidth == currentClipRealHeight) {
                    //宽高相等
                    int finalWidth = currentClipRealWidth;
                    if (finalWidth > lowShortSide) {//正方形
                        finalWidth = lowShortSide;
                    }
                    return new Pair<>(finalWidth, finalWidth);
                } else {
                    //竖屏
                    int clipRealWidth = currentClipRealWidth;
                    int clipRealHeight = currentClipRealHeight;
                    // Portrait mirrors the landscape case: 1080x1920 gives (720, 1280); 1600x2000
                    // scales to 1024x1280, the width exceeds 720, so it returns (720, 900).
                    if (clipRealHeight > lowLongSide) {
                        int currentHeight = lowLongSide;
                        int currentWidth = clipRealWidth * currentHeight / clipRealHeight;
                        if (currentWidth > lowShortSide) {
                            int finalHeight = clipRealHeight * lowShortSide / clipRealWidth;
                            int finalWidth = lowShortSide;
                            return new Pair<>(finalWidth, finalHeight);
                        } else {
                            return new Pair<>(currentWidth, currentHeight);
                        }
                    } else {
                        if (clipRealWidth > lowShortSide) {
                            return new Pair<>(lowShortSide, clipRealHeight * lowShortSide / clipRealWidth);
                        }
                        return new Pair<>(clipRealWidth, clipRealHeight);
                    }
                }

            }
        }
        return new Pair<>(0, 0);
    }

    /**
     * Replaces any running timer with one that emits once after the given seconds on the main
     * thread. polling is set false so the new timer's tick can raise timeout; stopPolling sets it
     * back to true.
     */
    private void startTimeout(int second) {
        polling = false;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        timerDisposable = Observable.timer(second, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(l -> onTimerTick(l), throwable -> throwable.printStackTrace());
    }

    /**
     * True once stopPolling has run; it keeps a tick that was already scheduled from raising
     * timeout.
     */
    private boolean polling = false;

    /**
     * setValue is valid here because the timer delivers on the main thread.
     */
    private void onTimerTick(Long aLong) throws Exception {
        if (!polling) {
            cancelRequest();
            timeout.setValue(true);
        }
    }


    /**
     * Called on the success and failure paths of the upload, clip and check steps to end the
     * shared timer.
     */
    private void stopPolling() {
        polling = true;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Submits the template video's details for review and starts no timer. A null result or a
     * failure stops the timer and posts an entity with customTemplateId 0, and a failure also sets
     * msg; a non-null result is posted as received.
     */
    public void submitVideoCheck(CustomTaskEntity task, int videoType, int combineCount, int fps, double ratio, String resolution) {

        HttpManager.getInstance().createApi(VideoEditApi.class)
                .saveVideoTemplate(task.templateUrl, task.duration, videoType, combineCount,
                        fps, ratio, resolution, task.shortVideoPlatformShareUrl)
                .compose(RxSchedulers.schedulersTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<DakaCamVideoCheckEntity>(CHECK_SAFE_TAG_KEY) {

                    @Override
                    public void onSuccess(DakaCamVideoCheckEntity result) {
                        if (result == null) {
                            VideoLogger.logObject("自定义：-视-频-提-交-审-核-返-回-数-据-有问-题-");
                            stopPolling();
                            DakaCamVideoCheckEntity errorResult = new DakaCamVideoCheckEntity();
                            errorResult.customTemplateId = 0;
                            videoCheckResult.setValue(errorResult);
                        } else {
                            videoCheckResult.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("自定义：-视-频-提-交-审-核-失-败-");
                        stopPolling();
                        DakaCamVideoCheckEntity errorResult = new DakaCamVideoCheckEntity();
                        errorResult.customTemplateId = 0;
                        errorResult.msg = "提交审核失败";
                        videoCheckResult.setValue(errorResult);
                    }
                });
    }
}
