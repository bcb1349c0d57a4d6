/*
 * Loads a rewarded video ad, plays it on demand and reports the outcome as a
 * BaseRewardResultEvent. canShowReward records the reward type and checks first-use flags and the
 * cloud switch. loadReward then requests the ad for that type. showReward either plays a cached
 * video, or shows a loading dialog with a ten-second timeout until the load callback plays it. The
 * boolean fields carry state between these calls and callbacks, and finishReward resets them and
 * posts the event. For any type other than 0, canShowReward must run before loadReward, because
 * loadAd reads rewardType.
 */
package com.ks.adconfig;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.R;
import com.ks.base.event.BaseRewardResultEvent;
import com.ks.base.views.LoadingDialog;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

import app.cache.CacheUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * @deprecated 激励视频播放逻辑的控制器
 */
@Deprecated
public class RewardAdController {

    /**
     * The branch comments give 0 as video, 1 as image, 2 as cartoon and 3 as cutout. Only
     * canShowReward sets it, and loadAd reads it.
     */
    private int rewardType;
    /**
     * True while showReward waits with the loading dialog. While it is set, onAdCached plays the
     * video at once, and load failures post an error instead of setting requestError.
     */
    private boolean loading;
    /**
     * Set by onAdCached. showReward plays the video immediately only when this is true.
     */
    private boolean videoLoaded;
    /**
     * Records a failure that happened before showReward was called, so the next showReward fails
     * at once and clears it.
     */
    private boolean requestError;
    /**
     * True from onVideoComplete until finishReward. onAdClose passes it on as the result.
     */
    private boolean rewardGranted;
    /**
     * Allows one retry per load cycle. finishReward clears it.
     */
    private boolean retried;
    protected LoadingDialog loadingDialog;
    private Disposable timerDisposable;

    /**
     * Stored by loadAd and used by showLoading for the dialog.
     */
    private FragmentActivity activity;
    /**
     * Created once, on the first request, and then reused. As an anonymous class it keeps the
     * activity and listener passed to that first loadAd call.
     */
    private RewardAdLoadListener adListener;
    private RewardOptions adOptions;
    private RewardAd rewardAd;

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * 激励视频的下载
     *
     * @param useBackup 是否使用备用源
     */
    private void loadAd(final FragmentActivity activity, boolean useBackup, final RewardAdLoadListener
            listener) {
        // Returns without a request when there is no cloud config or the type's config is missing
        // or switched off. It also returns when an ad object is already held, so a second load
        // waits until finishReward or release clears rewardAd.
        AdsCloudConfig adsCloudConfig = AdConfigManager.getInstance().getCloudConfig();
        if (adsCloudConfig == null) {
            return;
        }
        AdCloudConfig adCloudConfig = null;
        if (rewardType == 0) {
            // 视频作品
            adCloudConfig = adsCloudConfig.reward;
            VideoLogger.logObject("激励视频：视频融脸配置");
        } else if (rewardType == 1) {
            // 图片作品
            adCloudConfig = adsCloudConfig.picReward;
            VideoLogger.logObject("激励视频：图片融脸配置");
        } else if (rewardType == 2) {
            // 卡通作品
            adCloudConfig = adsCloudConfig.cartoonReward;
            VideoLogger.logObject("激励视频：卡通融脸配置");
        } else if (rewardType == 3) {
            // 抠图背景
            adCloudConfig = adsCloudConfig.cutoutReward;
            VideoLogger.logObject("激励视频：抠图换背景配置");
        }
        if (adCloudConfig == null || !adCloudConfig.isSwitchOn()) {
            return;
        }
        if (rewardAd != null) {
            // 有缓存视频
            VideoLogger.logObject("激励视频：已有缓存视频");
            return;
        }
        this.activity = activity;
        // useBackup selects bakAdSource and bakAdId. Both loadReward and the retry path pass
        // false.
        if (useBackup) {
            VideoLogger.logObject("激励视频：备用源请求");
            adOptions = new RewardOptions(adCloudConfig.bakAdSource, adCloudConfig.bakAdId);
        } else {
            adOptions = new RewardOptions(adCloudConfig.source, adCloudConfig.adverId);
        }
        // An empty slot id ends the flow without a request. A waiting showReward gets a failed
        // event now; otherwise requestError makes the next showReward fail.
        if (TextUtils.isEmpty(adOptions.slotId)) {
            VideoLogger.logObject("激励视频：广告id为空");
            if (loading) {
                loading = false;
                VideoLogger.logObject("激励视频：广告id为空loading状态下直接返回结果");
                finishReward(false);
            } else {
                VideoLogger.logObject("激励视频：广告id为空导致请求错误");
                requestError = true;
            }
            return;
        }
        if (adListener == null) {
            adListener = new RewardAdLoadListener() {
                @Override
                public void onAdLoadFailed(int i, String s) {
                    VideoLogger.warn("激励视频：onError code" + i + " 错误信息" + s);
                    // The first failure calls loadAd again with the primary source. A second
                    // failure is final.
                    if (!retried) {
                        retried = true;
                        VideoLogger.logObject("激励视频：开始重试");
                        if (ApplicationHolder.isActivityAlive(activity)) {
                            // Cleared first because loadAd returns early while rewardAd is
                            // non-null.
                            rewardAd = null;
                            loadAd(activity, false, listener);
                        }
                    } else {
                        // The timeout timer is cancelled because the result is reported here
                        // instead.
                        cancelTimer();
                        if (loading) {
                            VideoLogger.logObject("激励视频：重试错误loading状态下直接返回结果");
                            loading = false;
                            finishReward(false);
                        } else {
                            VideoLogger.logObject("激励视频：重试错误初始化状态下标记错误请求");
                            requestError = true;
                        }
                        if (listener != null) {
                            listener.onAdLoadFailed(i, s);
                        }
                    }
                }

                @Override
                public void onAdCached() {
                    VideoLogger.logObject("激励视频：视频加载成功");
                    videoLoaded = true;
                    requestError = false;

                    cancelTimer();
                    // Plays the video if showReward is waiting. Because null is passed, no
                    // RewardAdListener receives callbacks for that playback.
                    if (loading) {
                        showReward(activity, null);
                    }
                }

                @Override
                public void onAdLoaded() {
                    VideoLogger.logObject("激励视频：视频缓存成功");
                    cancelTimer();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            };
        }
        // The returned object is held before the video is ready. showReward requires it to be
        // non-null, while videoLoaded says whether it can play yet.
        rewardAd = AdManager.getInstance(activity).loadRewardVideoAd(activity, adOptions,
                adListener);
    }

    /**
     * Error path of the timeout timer, which reports failure in the same way as a normal tick.
     */
    private void onTimeoutError(Throwable e) throws Exception {
        finishReward(false);
        e.printStackTrace();
    }

    /**
     * Closes the dialog, clears the held ad and the loading, loaded, retry and reward flags, then
     * posts SUCCESS or ERROR. requestError is left as it was.
     */
    private void finishReward(boolean success) {
        dismissLoading();

        rewardAd = null;
        loading = false;
        videoLoaded = false;
        retried = false;
        rewardGranted = false;

        EventBusUtil.postEvent(new BaseRewardResultEvent(success ? BaseRewardResultEvent.SUCCESS : BaseRewardResultEvent.ERROR));
    }

    /**
     * 是否可以显示激励视频
     * 用户首次制作融脸视频、图片和卡通作品时不显示激励视频
     */
    public boolean canShowReward(int type) {
        // Without a cloud config it returns false before rewardType is touched.
        AdsCloudConfig cloudConfig = AdConfigManager.getInstance().getCloudConfig();
        if (cloudConfig == null) {
            return false;
        }
        // Stored before the checks below, so even a false result changes which config the next
        // loadAd uses.
        this.rewardType = type;
        AdCloudConfig adCloudConfig = null;
        // The first-use flags default to true, so a missing key counts as first use and returns
        // false. Type 3 has no first-use check.
        if (rewardType == 0) {
            // 首次制作视频
            boolean isFirstUseVideo = CacheUtil.getBooleanFromDefault("user_first_make_video",
                    true);
            if (isFirstUseVideo) {
                return false;
            }
            adCloudConfig = cloudConfig.reward;
        } else if (rewardType == 1) {
            // 首次制作图片
            boolean isFirstUseImage = CacheUtil.getBooleanFromDefault("user_first_make_image",
                    true);
            if (isFirstUseImage) {
                return false;
            }
            adCloudConfig = cloudConfig.picReward;
        } else if (rewardType == 2) {
            // 首次制作卡通
            boolean isFirstUseCartoon = CacheUtil.getBooleanFromDefault("user_first_make_cartoon",
                    true);
            if (isFirstUseCartoon) {
                return false;
            }
            adCloudConfig = cloudConfig.cartoonReward;
        } else if (rewardType == 3) {
            // 抠图换背景
            adCloudConfig = cloudConfig.cutoutReward;
        }
        if (adCloudConfig != null && adCloudConfig.isSwitchOn()) {
            // Returns false only while a completed video waits for onAdClose, because finishReward
            // clears rewardGranted.
            return !rewardGranted;
        }
        return false;
    }

    /**
     * Detaches the callback before destroying the ad, so playback events stop reaching this
     * controller. Flags such as loading and videoLoaded are not reset, and no event is posted.
     */
    public void release() {
        if (rewardAd != null) {
            rewardAd.setInteractionCallback(null);
            rewardAd.destroy();
            rewardAd = null;
        }
        cancelTimer();
        dismissLoading();
    }

    /**
     * 激励视频加载流程
     * 1、展示loading
     * 2、如果视频加载好了，直接展示
     * 3、加载过程持续10s无结果则回调错误
     * 4、如果加载失败需要标记错误请求
     */
    public void showReward(final FragmentActivity activity, final RewardAdListener listener) {
        // Each early return still posts a failed result, so a caller waiting on BaseRewardResultEvent
        // hears back.
        if (!ApplicationHolder.isActivityAlive(activity)) {
            finishReward(false);
            return;
        }
        if (rewardAd == null) {
            finishReward(false);
            return;
        }

        // Consumes a failure recorded earlier, so the following call goes through the normal
        // checks again.
        if (requestError) {
            requestError = false;
            finishReward(false);
            return;
        }

        // When the video is not ready, the dialog waits up to ten seconds. If onAdCached arrives
        // first it cancels the timer and plays the video; otherwise the tick posts a failure.
        if (!videoLoaded) {
            loading = true;

            showLoading();

            // Cancels any earlier timer so that only one timeout is pending.
            cancelTimer();
            timerDisposable = Observable.timer(10, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTimerTick, this::onTimeoutError);
            return;
        }

        // Closes a dialog left open by a waiting call that onAdCached is now completing.
        dismissLoading();

        // The callback is replaced on each call. Events go on to the given listener, which is null
        // when this is called from onAdCached.
        rewardAd.setInteractionCallback(new RewardAdListener() {
            @Override
            public void onVideoComplete() {
                // Only this callback grants the reward. Skipping the video or a playback error
                // leaves it false.
                rewardGranted = true;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onSkippedVideo() {
                VideoLogger.logObject("激励视频：跳过视频");
                if (listener != null) {
                    listener.onSkippedVideo();
                }
            }

            @Override
            public void onRewardVerify() {
                if (listener != null) {
                    listener.onRewardVerify();
                }
            }

            @Override
            public void onAdClose() {
                VideoLogger.logObject("激励视频：广告关闭");
                // Posts success only when the video completed, as recorded by onVideoComplete.
                finishReward(rewardGranted);
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                VideoLogger.logObject("激励视频：点击广告");
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onVideoError() {
                VideoLogger.warn("激励视频：视频播放错误");
                // The failure is posted before the caller's listener sees the error.
                finishReward(false);
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onAdShow() {
                VideoLogger.logObject("激励视频：广告曝光");
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        VideoLogger.logObject("激励视频：请求显示广告");
        rewardAd.show(activity);
    }

    /**
     * Uses the activity stored by loadAd, not an argument. Any existing dialog is closed first, so
     * at most one stays open.
     */
    public void showLoading() {
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.withMessage(activity.getString(R.string.ads_loading),
                true);
        // Back or an outside touch only closes the dialog. The pending timer still posts the
        // result.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The timeout expired with no cached video: it posts a failure and drops the held ad without
     * destroying it.
     */
    private void onTimerTick(Long l) throws Exception {
        finishReward(false);
    }

    /**
     * 加载激励视频，只使用主广告源
     */
    public void loadReward(FragmentActivity activity, RewardAdLoadListener listener) {
        // Passes false for useBackup. The reward type comes from the last canShowReward call.
        loadAd(activity, false, listener);
    }
}
