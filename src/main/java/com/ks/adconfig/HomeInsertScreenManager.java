/*
 * Decides when the home screen shows an interstitial ad and carries it from load to close.
 * requestShow applies the config switch, a daily cap kept in cache, a per-launch cap kept in
 * memory, a new-install grace period and home visibility, then starts a repeating timer. Each tick
 * runs tryShowInsertAd, which may load the ad, skip the tick or defer to the next requestShow. A
 * shown ad updates both caps, and a close or a one-minute load timeout releases it.
 */
package com.ks.adconfig;

import androidx.fragment.app.FragmentActivity;

import app.cache.CacheUtil;

import com.ks.base.common.AppSwitches;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.syridor.common.DateUtil;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdCallback;
import com.syridor.inside.api.insertAd.InsertAdLoadListener;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.utils.RewardGuideToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.ks.base.utils.PackageUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 插屏广告管理类
 */
public class HomeInsertScreenManager {

    private static final String TAG = "InsertScreen";

    /**
     * These keys hold the daily show count and the last show time in the default cache;
     * resetDailyCountIfNeeded zeroes the count on a new day.
     */
    private static final String KEY_INSERT_SCREEN_COUNT = "home_insert_screen_count";
    private static final String KEY_INSERT_SCREEN_TIME = "home_insert_screen_time";
    /**
     * Set true in requestShow on a positive hot launch gap and never cleared here; while it is
     * true, readyToShowNow no longer skips the delay.
     */
    private boolean hasResetCheckPassed = false;

    /**
     * Reloaded on each requestShow, even to null, which makes tryShowInsertAd and
     * scheduleShowTimer return early.
     */
    private AdCloudConfig homeConfig;

    /**
     * Shows counted toward coldShowCount; raised in onAdShow and zeroed only when a hot launch gap
     * reaches the reset interval.
     */
    private int coldShownCount;

    /**
     * 监听广告是否加载成功
     */
    private Disposable checkTimeoutDisposable;
    /**
     * 轮询展示广告
     */
    private Disposable showTimerDisposable;

    /**
     * Non-null from load start until release, so loadInsertAd never starts a second load.
     */
    private InsertAd insertAd;

    //标识是否立即展示
    private boolean readyToShowNow = false;

    /**
     * Nulling the field matters, because requestShow refuses to start a new timer while it is
     * non-null.
     */
    private void cancelShowTimer() {
        if (showTimerDisposable != null) {
            showTimerDisposable.dispose();
            showTimerDisposable = null;
        }
    }

    /**
     * Runs on the main thread. Ticks are numbered from 1, so leftCount 2 gives ticks 1 and 2, and
     * the timer is disposed after tick 2.
     */
    private void onShowTimerTick(FragmentActivity activity, int showCount, Long aLong) throws Exception {
        VideoLogger.logObjectTagged(TAG,"首页插屏：定时器第" + aLong + "次触发");
        tryShowInsertAd(activity);
        if(aLong == showCount) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：本次定时器全部执行完毕" + showCount);
            cancelShowTimer();
        }
    }

    private static void onShowTimerError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    private void showInsertAd(FragmentActivity activity) {
        if (insertAd == null) {
            return;
        }
        insertAd.setListener(new InsertAdCallback() {
            @Override
            public void onAdShow() {
                VideoLogger.logObjectTagged(TAG,"首页插屏：onAdShow");
                // Stops the load timeout from destroying an ad that is already on screen.
                if (checkTimeoutDisposable != null) {
                    checkTimeoutDisposable.dispose();
                    checkTimeoutDisposable = null;
                }
                //满足展示时，记录展示次数与时间
                CacheUtil.putLongToDefault(KEY_INSERT_SCREEN_TIME, System.currentTimeMillis());
                CacheUtil.putIntToDefault(KEY_INSERT_SCREEN_COUNT, CacheUtil.getIntFromDefault(KEY_INSERT_SCREEN_COUNT, 0) + 1);
                //标识已经展示
                HotLaunchHelper.getInstance().setHotLaunchFlag(hasResetCheckPassed);
                // Counts toward coldShowCount and clears any pending immediate show.
                coldShownCount++;
                readyToShowNow = false;
            }

            @Override
            public void onAdVideoComplete() {

            }

            @Override
            public void onAdClick() {
                VideoLogger.logObjectTagged(TAG,"首页插屏：onAdClick");
            }

            @Override
            public void onAdClose() {
                VideoLogger.logObjectTagged(TAG,"首页插屏：onAdClose");
                releaseInsertAd();
                if (insertAd != null) {
                    insertAd.destroy();
                    insertAd = null;
                }
            }

            @Override
            public void onAdSkip() {

            }
        });
        RewardGuideToast.setTipType(-1);
        insertAd.show(activity);
    }

    /**
     * A plain return leaves the timer running so a later tick retries. markReadyToShow instead
     * stops the timer and waits for the next requestShow to restart with no delay.
     */
    private void tryShowInsertAd(FragmentActivity activity) {
        if (homeConfig == null) {
            return;
        }
        // When LoginRouter.isGuest() is true, the ad and the timer are both torn down.
        if (LoginRouter.isGuest()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：vip用户不展示广告");
            cancelInsertAd();
            return;
        }
        //被热启动阻塞时不展示首页插屏
        if (HotLaunchHelper.getInstance().isHotLaunchPending()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：正在展示热启动广告");
            return;
        }
        if (AppSwitches.getInstance().isCutoutSupported()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：正在登录中");
            return;
        }
        // Unlike the two checks above, this one stops the timer.
        if (AppSwitches.getInstance().isCutoutEnabled()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：正在升级弹框");
            markReadyToShow();
            return;
        }
        // When home is not on top, the show is likewise deferred to the next requestShow instead
        // of later ticks.
        if (!AppServiceHelper.isMainActivityOnTop()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：满足展示条件但不在首页");
            //如果离开首页，标记未展示状态
            markReadyToShow();
            return;
        }
        loadInsertAd(activity);
    }

    private void scheduleLoadTimeout() {
        // Releases the ad one minute after loading starts, unless the ad has been shown or
        // releaseInsertAd has already disposed this timer.
        checkTimeoutDisposable = Observable.timer(1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadTimeout, Throwable::printStackTrace);
    }

    private void onLoadTimeout(Long aLong) throws Exception {
        releaseInsertAd();
    }

    /**
     * Starts an asynchronous load and arms the one-minute timeout; insertAd keeps the returned
     * handle until release.
     */
    private void loadInsertAd(FragmentActivity activity) {
        if (insertAd != null) {
            return;
        }
        InsertAdOptions options = new InsertAdOptions(homeConfig.source, homeConfig.adverId);
        insertAd = AdManager.getInstance(activity).loadInterstitialAd(activity,
                options, new InsertAdLoadListener() {
                    @Override
                    public void onAdLoaded(InsertAd ad) {
                        // Visibility and the isCutoutSupported blocker are checked again because
                        // they can change during loading. If either fails, the ad is dropped and a
                        // show is queued.
                        if (AppServiceHelper.isMainActivityOnTop() && !AppSwitches.getInstance().isCutoutSupported()) {
                            showInsertAd(activity);
                        } else {
                            VideoLogger.logObjectTagged(TAG,"首页插屏：已加载成功但不在首页或者正在登录中");
                            releaseInsertAd();
                            markReadyToShow();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(int errorCode, String message) {
                        VideoLogger.logObjectTagged(TAG,"首页插屏：onError>" + errorCode + " 错误信息>" + message);
                        // A failed load frees the slot so a later tick can load again.
                        releaseInsertAd();
                    }

                    @Override
                    public void onAdReady(InsertAd ad) {
                        VideoLogger.logObjectTagged(TAG,"首页插屏：onLoaded ");
                    }
                });
        scheduleLoadTimeout();
    }

    private void releaseInsertAd() {
        if (insertAd != null) {
            insertAd.destroy();
            insertAd = null;
        }
        if (checkTimeoutDisposable != null) {
            checkTimeoutDisposable.dispose();
            checkTimeoutDisposable = null;
        }
    }

    /**
     * Enables the zero-delay start in scheduleShowTimer and stops the timer, so requestShow is not
     * turned away as already running.
     */
    private void markReadyToShow() {
        readyToShowNow = true;
        cancelShowTimer();
    }

    /**
     * Before any show, lastTime is 0 and the epoch falls on another day, so the count is zeroed on
     * each call while the stored time stays 0.
     */
    private void resetDailyCountIfNeeded() {
        long lastTime = CacheUtil.getLongFromDefault(KEY_INSERT_SCREEN_TIME, 0L);
        long currentTime = System.currentTimeMillis();
        if (!DateUtil.isSameDay(new Date(lastTime), new Date(currentTime))) {
            //非同一天，重置展示次数
            CacheUtil.putIntToDefault(KEY_INSERT_SCREEN_COUNT, 0);
            //避免第一次展示时
            if (lastTime != 0) {
                CacheUtil.putLongToDefault(KEY_INSERT_SCREEN_TIME, currentTime);
            }
        }
    }

    /**
     * Runs leftCount ticks, the first after initialDelay seconds and then every showInterval
     * seconds. For example, coldShowCount 3 with 1 shown, delay 5 and showInterval 60 gives tries
     * at 5 s and 65 s.
     */
    private void scheduleShowTimer(FragmentActivity activity) {
        if (homeConfig == null) {
            return;
        }
        //每次计算剩余展示次数定时器触发
        int leftCount = homeConfig.coldShowCount - coldShownCount;
        VideoLogger.logObjectTagged(TAG,"首页插屏：剩余展示次数" + leftCount);
        if (leftCount <= 0) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：本次已全部展示完毕");
            //超过展示次数取消定时器
            cancelShowTimer();
            return;
        }
        //默认是从广告配置里面请求初始时间
        int initialDelay = homeConfig.delay;
        //标记立即展示时，不延迟
        if (readyToShowNow && !hasResetCheckPassed) {
            VideoLogger.logObject("首页插屏：满足条件立即展示");
            readyToShowNow = false;
            initialDelay = 0;
        }
        //如果上一次是视频广告，需要前推时间配置
        long lastVideoAdShowTime = CacheUtil.getLongFromDefault("app_key_finish_video_time", 0L);
        int videoAdInterval = AdConfigManager.getInstance().getInAdInterval();
        // inAdInterval is in seconds and replaces the whole delay. With 30 and a video that ended
        // 10 s ago, 10000 < 30000, so the first tick waits 30 s.
        if(System.currentTimeMillis() - lastVideoAdShowTime < videoAdInterval * 1000) {
            VideoLogger.logObject("首页插屏：与上次视频广告间隔太短");
            initialDelay = videoAdInterval;
        }
        VideoLogger.logObjectTagged(TAG,"首页插屏：需要倒计时间" + initialDelay);
        //判断是否取消之前的定时器，即下次尝试开启的时间间隔
        if (showTimerDisposable != null) {
            cancelShowTimer();
        }
        VideoLogger.logObjectTagged(TAG,"首页插屏：开启新定时器");
        showTimerDisposable = Observable.intervalRange(1, leftCount, initialDelay,
                        homeConfig.showInterval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong ->
                        onShowTimerTick(activity, leftCount, aLong), e -> onShowTimerError(e));
    }


    /**
     * 取消广告定时器
     */
    public void cancelInsertAd() {
        VideoLogger.logObjectTagged(TAG,"首页插屏：取消广告定时器");
        releaseInsertAd();
        cancelShowTimer();
    }

    /**
     * Returns true only when it starts a new timer. Failures of the switch, the caps or the grace
     * period cancel the timer, while missing config, an unseen home or a running timer leave it
     * alone.
     */
    public boolean requestShow(FragmentActivity activity) {
        AdsCloudConfig adsConfig = AdConfigManager.getInstance().getCloudConfig();
        if (adsConfig == null) {
            return false;
        }
        AdsInsertScreenConfig screenConfig = adsConfig.insertScreen;
        if (screenConfig == null) {
            return false;
        }
        // Assigned before the null check, so a missing home entry also clears the old config.
        homeConfig = screenConfig.home;
        if (homeConfig == null) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：广告配置获取失败");
            return false;
        }
        //广告配置开关不对
        if (!homeConfig.isSwitchOn()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：广告配置开关关闭");
            //关闭开关，取消定时器并退出，不必显示广告
            cancelShowTimer();
            return false;
        }
        //重置日中展示数量
        resetDailyCountIfNeeded();
        int todayShownCount = CacheUtil.getIntFromDefault(KEY_INSERT_SCREEN_COUNT, 0);
        //日限制值
        if (todayShownCount >= homeConfig.counts) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：超过今日展示次数");
            //日限制值，取消定时器并退出，不再展示
            cancelShowTimer();
            return false;
        }
        // Compared below against minutes converted to milliseconds; only a positive value is acted
        // on.
        long diffMills = HotLaunchHelper.getInstance().getHotLaunchFlag();

        if (diffMills > 0) {
            // A non-positive resetInterval means 5 minutes: 5*1000*60 = 300000 ms, so a 400000 ms
            // gap zeroes coldShownCount.
            int configInterval = homeConfig.resetInterval <= 0 ? 5 : homeConfig.resetInterval;
            long interstitialTime = configInterval * 1000 * 60;

            if (diffMills >= interstitialTime) {
                coldShownCount = 0;
                VideoLogger.logObjectTagged(TAG,"进入后台时间超过间隔，重置展示次数");
            }
            // Set even when the gap is too short to reset the count.
            hasResetCheckPassed = true;
        }
        if (coldShownCount >= homeConfig.coldShowCount) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：超过本次冷启动展示次数");
            //超过冷启动展示次数，取消定时器并退出，不再展示
            cancelShowTimer();
            return false;
        }
        // abs keeps the day count non-negative. With newUserNoDisplayDays 3, installs 0 to 2 days
        // old get no ad.
        long daysInstalled = Math.abs((long) DateUtil.daysSince(PackageUtils.getFirstInstallTime(activity)));
        if (daysInstalled < screenConfig.newUserNoDisplayDays) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：新手保护期内");
            //新手保护期内，取消定时器并退出，不再展示
            cancelShowTimer();
            return false;
        }
        if (!AppServiceHelper.isMainActivityOnTop()) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：首页不可见");
            //页面不显示，直接退出准备阶段但不取消定时器
            return false;
        }
        //证明时间间隔等条件都满足，再查看一下定时器条件
        if (showTimerDisposable != null) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：定时器运行中");
            return false;
        }
        // Writes into the config object from AdConfigManager, so the value 5 also holds for later
        // reads of that object.
        if (homeConfig.delay <= 0) {
            VideoLogger.logObjectTagged(TAG,"首页插屏：延迟展示矫正最小时间为5秒");
            homeConfig.delay = 5;
        }
        scheduleShowTimer(activity);
        return true;
    }
}
