/*
 * Decides whether a launch ad may show, using counters and timestamps kept in default storage.
 * canShowLaunchAd runs its checks in a fixed order and logs the first that fails: config and ad id
 * present, network available, switch on, daily count below the limit and minimum interval elapsed.
 * Resuming from the background uses a separate interval check.
 */
package com.ks.adconfig;

import android.text.TextUtils;

import app.cache.CacheUtil;

import com.ks.base.utils.NetworkUtil;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.DateUtil;
import com.syridor.common.VideoLogger;

import java.util.Date;

public class AdShowChecker {

    private static final String TAG = "AdsOsCheckShowHelper";

    public static boolean isDailyLimitReached(AdCloudConfig config) {
        int count = CacheUtil.getIntFromDefault("launch_ads_show_count_today", 0);
        if (config != null) {
            int max = config.counts;
            //默认情况下 上限配置是10
            int maxCount = max < 0 ? 10 : max;
            // A negative limit falls back to 10 but 0 is kept, so counts 0 blocks every show; a
            // negative stored count also counts as reached, and a null config gives true.
            return count < 0 || count >= maxCount;
        }
        return true;
    }

    private static void resetDailyCountIfNewDay() {
        long time = CacheUtil.getLongFromDefault("launch_ads_time_stamp", 0L);
        long current = System.currentTimeMillis();
        // A missing timestamp reads as 0, so the first check resets the count and stores the
        // current time.
        if (!DateUtil.isSameDay(new Date(time), new Date(current))) {
            CacheUtil.putIntToDefault("launch_ads_show_count_today", 0);
            CacheUtil.putLongToDefault("launch_ads_time_stamp", current);
        }
    }

    public static boolean canShowLaunchAd(AdCloudConfig config) {
        if (config == null) {
            VideoLogger.logMessage("开屏广告：总配置为空(没有option)");
            return false;
        }
        if (TextUtils.isEmpty(config.adverId)) {
            VideoLogger.logMessage("开屏广告：广告位ID为空");
            return false;
        }

        // Runs before the limit check so that a count left over from an earlier day does not block
        // today's ads.
        resetDailyCountIfNewDay();

        if (!NetworkUtil.isNetworkAvailable(ApplicationHolder.getApplication())) {
            VideoLogger.logMessage("开屏广告：无网络");
            return false;
        }

        if (!config.isSwitchOn()) {
            VideoLogger.logMessage("开屏广告：开关关闭");
            return false;
        }

        if (isDailyLimitReached(config)) {
            VideoLogger.logMessage("开屏广告：已达到展示上限");
            return false;
        }

        if (!isIntervalElapsed(config)) {
            VideoLogger.logMessage("开屏广告：处于两次最小展示间隔内");
            return false;
        }
        return true;
    }


    private static boolean isIntervalElapsed(AdCloudConfig config) {
        if (config != null) {
            long lastTime = CacheUtil.getLongFromDefault("launch_ads_last_show_time", 0L);
            // abs keeps the gap positive if the clock moved back; with no recorded show lastTime
            // is 0, so the gap is huge and the check passes.
            long last = Math.abs(System.currentTimeMillis() - lastTime);
            int time = config.showInterval;
            VideoLogger.warn("开屏广告：服务端配置间隔 " + time + " 实际间隔 " + last);
            //默认情况下 300s
            int configInterval = time <= 0 ? 300 : time;
            // showInterval is in seconds and last is in milliseconds: with showInterval 60 and a
            // show 45,000 ms ago, 45000 < 60000, so the result is false.
            return last >= configInterval * 1000;
        }
        return false;
    }

    public static boolean isBackgroundIntervalElapsed(AdCloudConfig config, long backgroundTime) {
        if (config != null) {
            int time = config.backgroundInterval;
            //后台展示间隔 的默认情况下 300s
            int configInterval = time < 0 ? 300 : time;
            return backgroundTime >= configInterval * 1000;
        }
        return false;
    }

}
