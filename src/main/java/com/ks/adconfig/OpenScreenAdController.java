/*
 * Runs open-screen splash ads in rounds and reports the outcome as a LaunchAdResultEvent.
 * tryShowAd picks the slot options from the round counter. showAd checks the activity, config and
 * limits, starts a timeout and calls loadAndShowSplash. loadAndShowSplash shows a preloaded ad or
 * loads one live, falling back once per round to the backup source. When a round ends, retryShowAd
 * advances the counter through checkShowConditions and tries again. The round counter, the
 * fallback and timeout flags, both timer disposables and the preloaded ad are shared by all
 * callbacks, which run on the main thread.
 */
package com.ks.adconfig;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.event.LaunchAdResultEvent;
import com.ks.base.utils.ScreenUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.splash.SplashAd;
import com.syridor.inside.api.splash.SplashAdCallback;
import com.syridor.inside.api.splash.SplashAdLoadListener;

import app.cache.CacheUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 开屏广告控制器
 * 负责开屏广告的展示逻辑、定时器管理和轮次控制
 */
public class OpenScreenAdController {

    private static final String TAG = "OpenScreenViewModel";
    /**
     * Default-cache keys that onAdShow writes: the time of the last shown ad and a running show
     * counter.
     */
    private static final String LAST_AD_SHOW_TIME_KEY = "launch_ads_last_show_time";
    private static final String LAST_AD_COUNT_KEY = "launch_ads_show_count_today";


    /**
     * The openScreen config. buildAdOptions and onConfigPollTick refresh it, and null is read as
     * having no config.
     */
    private AdCloudConfig mAdBean;
    private Disposable mTimeDisposable; // 超时
    private Disposable mDynamicTimes; // 定时器,获取开屏广告配置
    /**
     * Round index: 0 is the first slot and 1 the second. Only checkShowConditions increments it.
     */
    private int showAdTime = 0; // 轮次计数
    /**
     * True once the current round has switched to the backup source. showAd resets it at the start
     * of each round.
     */
    private boolean isBackSrc = false;
    private boolean isTimeout = false;
    /**
     * Set by the preload listener, used by the next loadAndShowSplash call and cleared in
     * onAdShow.
     */
    private SplashAd pSplashAdData;//预加载的对象


    private final boolean mIsHotStart;

    public OpenScreenAdController(boolean isHotStart) {
        mIsHotStart = isHotStart;
    }

    /**
     * 创建开屏广告配置选项
     * @param type 广告槽位：4=第一个广告，5=第二个广告，6=备选源
     * @return SplashOptions配置对象，无可用配置时为null
     */
    private SplashOptions buildAdOptions(int type) {
        AdsCloudConfig adsCloudConfig = AdConfigManager.getInstance().getCloudConfig();
        if (adsCloudConfig == null) {
            return null;
        }

        AdCloudConfig adInfo = adsCloudConfig.openScreen;
        // Assigned before the null check, so a config without openScreen also clears any earlier
        // mAdBean.
        mAdBean = adInfo;

        if (adInfo == null) {
            return null;
        }

        int adSrc = 0;
        String adCodeID = "";
        String prefix = "";


        // For example, type 5 takes secondAdSource and secondAdId with the prefix kaiping_second.
        // Any other type leaves adSrc at 0, so the method returns null.
        switch (type) {
            case AdSlotCodes.SLOT_FIRST:
                // 第一轮
                adSrc = adInfo.source;
                adCodeID = adInfo.adverId;
                prefix = "kaiping_first";
                break;
            case AdSlotCodes.SLOT_SECOND:
                // 第二轮
                adSrc = adInfo.secondAdSource;
                adCodeID = adInfo.secondAdId;
                prefix = "kaiping_second";
                break;
            case AdSlotCodes.SLOT_BAK:
                // 备选源
                adSrc = adInfo.bakAdSource;
                adCodeID = adInfo.bakAdId;
                prefix = "kaiping_bak";
                break;
            default:
                break;
        }

        if (adSrc == 0 || TextUtils.isEmpty(adCodeID)) {
            return null;
        }

        SplashOptions options = new SplashOptions(adSrc, adCodeID,
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        options.muted = adInfo.needDownloadConfirmPop;
        options.priority = adInfo.downloadLimitMinutes;
        options.umengKeyPrefix = prefix;

        return options;
    }

    /**
     * 启动广告超时计时器
     */
    private void startAdTimeout(FragmentActivity activity, ViewGroup bdSplashRoot, int pTimeout) {
        // Fires once after pTimeout seconds on the main thread, and errors are only printed. The
        // handle is kept so disposeTimers can cancel it when the ad shows, is clicked or the round
        // ends.
        mTimeDisposable = Observable.timer(pTimeout, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onRoundTimeout(activity, bdSplashRoot, aLong),
                        Throwable::printStackTrace);
    }

    /**
     * 启动配置轮询定时器（首次启动需要等待配置）
     */
    private void startConfigPolling(FragmentActivity activity, ViewGroup bdSplashRoot) {
        // Emits 0, 1, 2, … once a second until onConfigPollTick stops it.
        mDynamicTimes = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onConfigPollTick(activity, bdSplashRoot, aLong),
                        Throwable::printStackTrace);
    }

    /**
     * 检查当前轮次开屏广告是否允许展示
     * @return true表示可以展示，false表示不可展示
     */
    public boolean checkShowConditions(boolean isHotStart) {
        // The counter is incremented before any check, even when the result is false, so the
        // checks see the index of the upcoming round. With coldShowCount 2 the first retry makes
        // it 1 (2 <= 1 is false, so the round is shown), and the next makes it 2 (2 <= 2, so it
        // stops).
        showAdTime++;

        // 1. 检查广告配置
        if (mAdBean == null) {
            VideoLogger.logObjectTagged(TAG,"开屏广告：广告配置为空，不展示下一轮");
            return false;
        }

        // 2. 检查首次安装配置
        if (AdConfigManager.getInstance().isFirstLaunch()) {
            VideoLogger.logObjectTagged(TAG,"开屏广告：首次安装不展示下一轮");
            return false;
        }

        // 3. 检查默认轮次配置
        if (isHotStart) {
            if (mAdBean.hotShowCount <= showAdTime) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：热启动最多展示" + showAdTime + "轮");
                return false;
            }
        } else {
            if (mAdBean.coldShowCount <= showAdTime) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：冷启动最多展示" + showAdTime + "轮");
                return false;
            }
        }

        // 4. 检查每日展示上限
        if (AdShowChecker.isDailyLimitReached(mAdBean)) {
            VideoLogger.logObjectTagged(TAG,"开屏广告：下轮广告展示已触发每日上限制");
            return false;
        }

        return true;
    }

    // ==================== 定时器回调处理 ====================

    /**
     * 配置轮询定时器回调
     */
    private void onConfigPollTick(FragmentActivity activity, ViewGroup bdSplashRoot, Long aLong) throws Exception {
        // The first tick is 0 after one second, so tick 8 arrives about nine seconds in. Without a
        // config by then it gives up with result 2.
        if (aLong >= 8) {
            VideoLogger.logObjectTagged(TAG,"广告接口等待超时");
            disposeTimers();
            postResultEvent(2);
            return;
        }

        // While the config is still missing, the method returns and waits for the next tick.
        AdsCloudConfig config = AdConfigManager.getInstance().getCloudConfig();
        if (config == null) {
            return;
        }

        mAdBean = config.openScreen;
        if (mAdBean == null) {
            return;
        }

        // The poll timer is cancelled here, before showAd runs its activity-alive and first-ad
        // checks.
        disposeTimers();
        tryShowAd(activity, bdSplashRoot);
    }

    /**
     * 广告轮次超时回调
     */
    private void onRoundTimeout(FragmentActivity activity, ViewGroup bdSplashRoot, Long aLong) throws Exception {
        // Once set, onAdCached ignores any ad of this round that loads afterwards, so a late ad
        // cannot appear over the next round.
        isTimeout = true;
        VideoLogger.logObjectTagged(TAG,"开屏广告：第" + showAdTime + "轮请求超时");
        // A timed-out round counts as used, and retryShowAd moves on to the next round.
        retryShowAd(activity, bdSplashRoot);
    }

    // ==================== 广告展示相关方法 ====================

    /**
     * 展示开屏广告
     */
    private void showAd(FragmentActivity activity, ViewGroup bdSplashRoot, SplashOptions options) {
        // A dead activity or a disallowed first ad ends the attempt with result 1.
        if(!ApplicationHolder.isActivityAlive(activity)) {
            postResultEvent(1);
            return;
        }
        // 1. 检查首次安装广告
        if (!AdConfigManager.getInstance().isFirstAdAllowed()) {
            postResultEvent(1);
            return;
        }

        // 2. 清理定时器
        disposeTimers();

        // 3. 广告配置为空，作等待处理
        if (mAdBean == null) {
            // Only on first launch is a missing config waited for, by polling. Otherwise the
            // attempt ends at once.
            if (AdConfigManager.getInstance().isFirstLaunch()) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：首次启动等待接口返回");
                startConfigPolling(activity, bdSplashRoot);
            } else {
                postResultEvent(1);
            }
            return;
        }

        // 4. 广告达到上限
        if (!AdShowChecker.canShowLaunchAd(mAdBean)) {
            postResultEvent(1);
            return;
        }

        // 5. 启动超时计时，默认8秒
        int timeOut = mAdBean.timeout > 0 ? mAdBean.timeout : 8;
        startAdTimeout(activity, bdSplashRoot, timeOut);
        // Both flags are reset for the new round after the timer starts and before loading begins.
        isBackSrc = false;
        isTimeout = false;
        loadAndShowSplash(activity, options, bdSplashRoot);
    }

    /**
     * 加载并展示开屏广告
     * 优先使用预加载数据，无则实时加载
     */
    private void loadAndShowSplash(FragmentActivity activity, SplashOptions options, ViewGroup bdSplashRoot) {
        if (activity == null || bdSplashRoot == null) {
            postResultEvent(1);
            return;
        }

        // 广告交互回调
        final SplashAdCallback adInteractionListener = new SplashAdCallback() {

            // Handled as the end of the current ad: timers stop and the next round is tried.
            @Override
            public void onAdTimeout() {
                VideoLogger.logObjectTagged(TAG,"开屏广告：onAdTimeOver");
                disposeTimers();
                retryShowAd(activity, bdSplashRoot);
            }

            @Override
            public void onAdClick() {
                VideoLogger.logObjectTagged(TAG,"开屏广告：onAdClicked");
                disposeTimers();
            }

            @Override
            public void onAdShow() {
                disposeTimers();
                VideoLogger.logObjectTagged(TAG,"开屏广告：onAdShow");
                // Clears the preloaded ad so it is not shown a second time.
                pSplashAdData = null;
                // 广告展示成功
                int adShowCount = CacheUtil.getIntFromDefault(LAST_AD_COUNT_KEY, 0);
                if (adShowCount >= 0) {
                    adShowCount += 1;
                    CacheUtil.putIntToDefault(LAST_AD_COUNT_KEY, adShowCount);
                }
                CacheUtil.putLongToDefault(LAST_AD_SHOW_TIME_KEY, System.currentTimeMillis());
                // 广告展示成功后开始预加载
                preloadNextAd(activity);
            }

            @Override
            public void onAdSkip() {
                VideoLogger.logObjectTagged(TAG,"开屏广告：onAdSkip");
                disposeTimers();
                retryShowAd(activity, bdSplashRoot);
            }

            @Override
            public void onAdClose() {
                // A close is handled exactly like onAdTimeout.
                onAdTimeout();
            }
        };

        // 优先使用预加载数据
        if (pSplashAdData != null && pSplashAdData.isValid()) {
            // The preloaded ad is shown at once without a network load. The timeout timer started
            // in showAd is still running.
            VideoLogger.logObjectTagged(TAG,"开屏广告：使用预加载数据展示");
            pSplashAdData.setListener(adInteractionListener);
            pSplashAdData.show(bdSplashRoot, true);
            return;
        }

        // 实时加载广告
        final int round = showAdTime;
        SplashAdLoadListener listener = new SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                // Handled the same as onAdLoadFailed. On the primary source it switches to the
                // backup slot, and on the backup it moves on to the next round.
                if (isBackSrc) {
                    VideoLogger.logObjectTagged(TAG,"开屏广告：备选源onTimeout ");
                    disposeTimers();
                    retryShowAd(activity, bdSplashRoot);
                } else {
                    VideoLogger.logObjectTagged(TAG,"开屏广告：主源onTimeout ");
                    // Set before the recursive call so that the backup load's own callbacks take
                    // the retry branch, which limits the fallback to once per round.
                    isBackSrc = true;
                    SplashOptions bakOptions = buildAdOptions(AdSlotCodes.SLOT_BAK);
                    loadAndShowSplash(activity, bakOptions, bdSplashRoot);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                if (isBackSrc) {
                    VideoLogger.logObjectTagged(TAG,"开屏广告：备选源onError " + errorCode + errorMessage);
                    disposeTimers();
                    retryShowAd(activity, bdSplashRoot);
                } else {
                    VideoLogger.logObjectTagged(TAG,"开屏广告：主源onError " + errorCode + errorMessage);
                    isBackSrc = true;
                    SplashOptions bakOptions = buildAdOptions(AdSlotCodes.SLOT_BAK);
                    loadAndShowSplash(activity, bakOptions, bdSplashRoot);
                }
            }

            @Override
            public void onAdCached(SplashAd mSplashAd) {
                // For example, if the timer of round 0 fires, retryShowAd makes showAdTime 1 and
                // showAd clears isTimeout. A late cache from round 0 still has round 0 ≠ 1 and is
                // dropped.
                if (isTimeout || round != showAdTime) {
                    VideoLogger.logObject("开屏广告：超时不处理回调");
                    return;
                }

                VideoLogger.logObjectTagged(TAG,"开屏广告：onSplashAdLoad");
                if (mSplashAd == null || mSplashAd.getAdData() == null) {
                    return;
                }
                mSplashAd.setListener(adInteractionListener);
                mSplashAd.show(bdSplashRoot, true);
            }
        };

        AdManager.getInstance(ApplicationHolder.getApplication())
                .loadSplashAd(activity, options, listener);
    }

    /**
     * 清理所有定时器
     */
    private void disposeTimers() {
        // Each handle is nulled after it is disposed, so a second call does nothing.
        if (mDynamicTimes != null) {
            mDynamicTimes.dispose();
            mDynamicTimes = null;
        }
        if (mTimeDisposable != null) {
            mTimeDisposable.dispose();
            mTimeDisposable = null;
        }
    }

    // ==================== 公开方法 ====================

    /**
     * 尝试展示广告（根据轮次选择不同配置）
     */
    public void tryShowAd(FragmentActivity activity, ViewGroup bdSplashRoot) {
        // Only rounds 0 and 1 have slots. Any later round ends with result 3.
        if (showAdTime == 0) {
            SplashOptions options = buildAdOptions(AdSlotCodes.SLOT_FIRST);
            showAd(activity, bdSplashRoot, options);
        } else if (showAdTime == 1) {
            SplashOptions options = buildAdOptions(AdSlotCodes.SLOT_SECOND);
            showAd(activity, bdSplashRoot, options);
        } else {
            postResultEvent(3);
        }
    }

    /**
     * checkShowConditions advances the round as it checks, and result 3 is posted when no further
     * round is allowed.
     */
    public void retryShowAd(FragmentActivity activity, ViewGroup bdSplashRoot) {
        if (checkShowConditions(mIsHotStart)) {
            tryShowAd(activity, bdSplashRoot);
        } else {
            postResultEvent(3);
        }
    }

    /**
     * 释放资源，清理定时器
     */
    public void release() {
        // Only the timers are cancelled. A preloaded ad is kept.
        disposeTimers();
    }

    /**
     * 发送开屏广告结果事件
     */
    private void postResultEvent(int resultCode) {
        // In this class, 1 is posted when an attempt ends before loading, 2 when the config wait
        // times out and 3 when no further round is allowed.
        LaunchAdResultEvent resultEvent = new LaunchAdResultEvent(resultCode);
        EventBusUtil.postEvent(resultEvent);
    }



    /**
     * 预加载下一轮开屏广告
     */
    public void preloadNextAd(FragmentActivity activity) {
        // This mirrors checkShowConditions for the following round. With coldShowCount 2 while
        // showing round 0, 2 <= 1 is false, so a preload starts.
        if (mIsHotStart) {
            if (mAdBean.hotShowCount <= showAdTime + 1) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：热启动不预加载");
                return;
            }
        } else {
            if (mAdBean.coldShowCount <= showAdTime + 1) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：冷启动不预加载");
                return;
            }
        }

        // This listener only caches a successful ad. Other outcomes are just logged.
        final SplashAdLoadListener listener = new SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                VideoLogger.logObjectTagged(TAG,"开屏广告：预加载onTimeout");
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                VideoLogger.logObjectTagged(TAG,"开屏广告：预加载onError" + errorMessage);
            }

            @Override
            public void onAdCached(SplashAd mSplashAd) {
                if (mSplashAd == null || mSplashAd.getAdData() == null) {
                    return;
                }
                VideoLogger.logObjectTagged(TAG,"开屏广告：预加载onAdLoad");
                pSplashAdData = mSplashAd;
            }
        };




        // Preloads always use the second-slot config, which is the slot tryShowAd uses for round
        // 1.
        SplashOptions options = buildAdOptions(AdSlotCodes.SLOT_SECOND);
        AdManager.getInstance(ApplicationHolder.getApplication())
                .loadSplashAd(activity, options, listener);
    }
}
