/*
 * Wraps the TTMediationAdSdk mediation library behind a singleton tied to one app id. getInstance
 * builds or reuses that singleton and then calls init, which initializes the SDK once with the
 * config from buildConfig. Each loader first checks whether the SDK's remote config has arrived.
 * If it has not, the loader registers configCallback, and every loader except the splash one
 * reports a config-not-loaded AdError through the caller's callback and returns null. Otherwise
 * each loader checks its parameters, builds an AdSlot for its format and starts the load on a new
 * SDK ad object, which it returns; the native loader returns nothing. On test channels, Toasts and
 * debug logging show the same outcomes.
 */
package com.syridor.inside.gromore;

import app.sysutil.ChannelHolder;
import app.sysutil.InstallDateUtils;
import app.sysutil.RomUtils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.service.AdServiceBase;
import com.syridor.inside.utils.AppLogger;
import com.syridor.inside.utils.UmengAdEventReporter;
import com.syridor.inside.utils.VideoOptionFactory;
import aderror.AdErrorCodes;

import java.util.HashMap;

public class GromoreSdk extends AdServiceBase {

    /**
     * Replaced as a whole by getInstance whenever the app id changes. It is volatile so that the
     * reference written inside the synchronized block is visible to threads that read it outside
     * the block.
     */
    private static volatile GromoreSdk instance;

    private GromoreSdk(Context context, String appName, String appId) {
        super(context, appName, appId);
    }

    /**
     * Passes the app id, the app name and the device's ANDROID_ID, as publisher device id, to the
     * SDK config. If reading the id throws, the stack trace is printed and a null id goes into the
     * builder.
     */
    private TTAdConfig buildConfig() {
        String did = null;
        try {
            did = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .openAdnTest(false)
                .isPanglePaid(false)
                .setPublisherDid(did)
                .openDebugLog(false)//false关闭调试日志
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1)//设置标题的theme
                .allowPangleShowNotify(true)//开启通知展示
                .allowPangleShowPageWhenScreenLock(true)//是否允许锁屏页显示广告
                .setPangleDirectDownloadNetworkType(1, 2, 3, 4, 5, 6)//允许直接下载的网络状态集合
                .needPangleClearTaskReset()
                ;
        // This check sets the final values. Test channels turn ADN test mode and debug logging on,
        // overriding the false values set in the chain above; all other channels keep both off.
        if (ChannelHolder.isTestChannel()) {
            builder.openAdnTest(true);
            builder.openDebugLog(true);
        } else {
            builder.openAdnTest(false);
            builder.openDebugLog(false);
        }
        return builder.build();
    }

    /**
     * 获取单例，appId 变化或为空时重新创建并初始化
     */
    public static GromoreSdk getInstance(Context context, String appName, String appId) {
        // A new instance is made when none exists, when the current one has an empty app id, or
        // when a non-empty appId differs from the current one. Example: with current id "A", a
        // call with "" keeps the old instance, a call with "A" reuses it and a call with "B"
        // replaces it.
        if (instance == null || TextUtils.isEmpty(instance.appId) || (!TextUtils.isEmpty(appId) && !TextUtils.equals(instance.appId, appId))) {
            synchronized (GromoreSdk.class) {
                // Only the application context is stored, so the singleton never holds on to an
                // Activity. initialized is reset so that the init() call below initializes the SDK
                // again with the new app id's config.
                instance = new GromoreSdk(context.getApplicationContext(), appName, appId);
                instance.initialized = false;
            }
        }
        // Runs on every call, but init does work only while initialized is false. So repeated
        // calls cost little, and an initialization that failed earlier is retried.
        instance.init();
        return instance;
    }

    /**
     * Shared by all loaders and registered each time one of them finds the config missing. It only
     * logs and, on test channels, shows a Toast; the request that triggered it is not retried, so
     * the caller has to ask again.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            //config配置信息拉取成功
            AppLogger.debugTagToAlt("gromore", "gromore 加载视频配置文件成功");
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(context, "gromore 加载视频配置文件成功", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取激励视频的广告实例
     */
    public TTRewardAd loadRewardAd(Activity activity, String slotId, TTRewardedAdLoadCallback loadCallback) {
        // The config check runs before the parameter check, so while no config is loaded even
        // invalid arguments get the config-not-loaded error. loadCallback must be non-null,
        // because every failure path calls it directly.
        if (!TTMediationAdSdk.configLoadSuccess()) {
            TTMediationAdSdk.registerConfigCallback(configCallback);
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(context, "无 gromore config 文件，本次请求激励视频失败", Toast.LENGTH_LONG).show();
            }
            loadCallback.onRewardVideoLoadFail(new AdError(AdErrorCodes.CONFIG_NOT_LOADED_CODE, AdErrorCodes.CONFIG_NOT_LOADED_MESSAGE));
            return null;
        }
        // slotId is rejected only when null; an empty string is passed on to the SDK.
        if (null == activity || slotId == null) {
            loadCallback.onRewardVideoLoadFail(new AdError(AdErrorCodes.INVALID_PARAMS_CODE, AdErrorCodes.INVALID_PARAMS_MESSAGE));
            return null;
        }
        TTRewardAd ad = new TTRewardAd(activity, slotId);
        TTVideoOption ttVideoOption = new  TTVideoOption.Builder()
                .setMuted(false) //视频是否开启静音
                .setAdmobAppVolume(1F) //admob app级别音量控制
                .build();
        // The reward name and amount are fixed here. The user id is the device's Android id, read
        // through the activity's application context.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setRewardName("糖豆")
                .setRewardAmount(10)
                .setUserID(RomUtils.androidId(activity.getApplicationContext()))
                .setAdStyleType(1)
                .setOrientation(1)
                .build();
        // loadCallback receives the result of this ad's load, and the returned object is the ad
        // that this load fills.
        ad.loadRewardAd(adSlot, loadCallback);
        return ad;
    }

    /**
     * 获取插屏广告的广告实例
     */
    public TTInterstitialAd loadInterstitialAd(Activity activity, InsertAdOptions options, TTInterstitialAdLoadCallback loadCallback) {
        if (!TTMediationAdSdk.configLoadSuccess()) {
            TTMediationAdSdk.registerConfigCallback(configCallback);
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(context, "无 gromore config 文件，本次请求插屏广告失败", Toast.LENGTH_LONG).show();
            }
            loadCallback.onInterstitialLoadFail(new AdError(AdErrorCodes.CONFIG_NOT_LOADED_CODE, AdErrorCodes.CONFIG_NOT_LOADED_MESSAGE));
            return null;
        }
        // Unlike the reward loader, this one also rejects an empty slotId. activity is not checked
        // and goes to the SDK as given.
        if (null == options || TextUtils.isEmpty(options.slotId)) {
            loadCallback.onInterstitialLoadFail(new AdError(AdErrorCodes.INVALID_PARAMS_CODE, AdErrorCodes.INVALID_PARAMS_MESSAGE));
            return null;
        }
        TTInterstitialAd ttInterstitialAd = new TTInterstitialAd(activity, options.slotId);
        TTVideoOption ttVideoOption = VideoOptionFactory.createVideoOption(false, false);
        // The image size is fixed at 600 by 600 whatever the options say.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setTTVideoOption(ttVideoOption)
                .setImageAdSize(600, 600)
                .build();
        ttInterstitialAd.loadAd(adSlot, loadCallback);
        return ttInterstitialAd;
    }

    /**
     * 获取开屏广告的广告实例
     */
    public TTSplashAd loadSplashAd(Activity activity, SplashOptions options, TTSplashAdLoadCallback loadCallback) {
        // Here a missing config only registers the callback and the load still goes ahead, so
        // splash requests are tried without waiting for the config.
        if (!TTMediationAdSdk.configLoadSuccess()) {
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
        // Only a null options or a null slotId fails with invalid params; an empty slotId is not
        // rejected.
        if (null == options || null == options.slotId) {
            loadCallback.onSplashAdLoadFail(new AdError(AdErrorCodes.INVALID_PARAMS_CODE, AdErrorCodes.INVALID_PARAMS_MESSAGE));
            return null;
        }
        TTSplashAd ttSplashAd = new TTSplashAd(activity, options.slotId);
        AdSlot.Builder builder = new AdSlot.Builder().setImageAdSize(options.width, options.height);
        long now = System.currentTimeMillis();
        long installTime = InstallDateUtils.installTime(context);
        // 安装时长在配置的分钟数内时，按配置设置开屏按钮类型和下载类型
        if (now - installTime < options.priority * 60 * 1000) {
            // enabled picks the button type and muted picks the download type; the numbers are
            // passed to the SDK as they are.
            if (options.enabled) {
                builder.setSplashButtonType(2);
            } else {
                builder.setSplashButtonType(1);
            }
            if (options.muted) {
                builder.setDownloadType(1);
            } else {
                builder.setDownloadType(0);
            }
        }
        AdSlot adSlot = builder.build();
        // If the builder yields null, the method returns null without calling loadCallback, so the
        // caller gets no failure callback on this path.
        if (null == adSlot) {
            return null;
        }
        ttSplashAd.loadAd(adSlot, null, loadCallback, 6000);
        return ttSplashAd;
    }

    /**
     * 获取普通全屏视频的广告实例
     */
    public TTFullVideoAd loadFullVideoAd(Activity activity, InsertAdOptions options, TTFullVideoAdLoadCallback loadCallback) {
        if (!TTMediationAdSdk.configLoadSuccess()) {
            TTMediationAdSdk.registerConfigCallback(configCallback);
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(context, "无 gromore config 文件，本次请求全屏视频广告失败", Toast.LENGTH_LONG).show();
            }
            loadCallback.onFullVideoLoadFail(new AdError(AdErrorCodes.CONFIG_NOT_LOADED_CODE, AdErrorCodes.CONFIG_NOT_LOADED_MESSAGE));
            return null;
        }
        // Same checks, in the same order, as the interstitial loader.
        if (null == options || TextUtils.isEmpty(options.slotId)) {
            loadCallback.onFullVideoLoadFail(new AdError(AdErrorCodes.INVALID_PARAMS_CODE, AdErrorCodes.INVALID_PARAMS_MESSAGE));
            return null;
        }
        TTVideoOption ttVideoOption = VideoOptionFactory.createVideoOption(false, false);
        // activity must be non-null here, because its application context is read for the user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setTTVideoOption(ttVideoOption)
                .setUserID(RomUtils.androidId(activity.getApplicationContext()))
                .setOrientation(1)
                .build();
        TTFullVideoAd ad = new TTFullVideoAd(activity, options.slotId);
        ad.loadFullAd(adSlot, loadCallback);
        return ad;
    }

    /**
     * 获取信息流广告的广告实例
     */
    public void loadNativeAd(FeedExpressOptions options, TTNativeAdLoadCallback loadCallback) {
        if (!TTMediationAdSdk.configLoadSuccess()) {
            TTMediationAdSdk.registerConfigCallback(configCallback);
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(context, "无 gromore config 文件，本次请求开屏广告失败", Toast.LENGTH_LONG).show();
            }
            loadCallback.onAdLoadedFial(new AdError(AdErrorCodes.CONFIG_NOT_LOADED_CODE, AdErrorCodes.CONFIG_NOT_LOADED_MESSAGE));
            return;
        }
        if (null == options || TextUtils.isEmpty(options.slotId)) {
            loadCallback.onAdLoadedFial(new AdError(AdErrorCodes.INVALID_PARAMS_CODE, AdErrorCodes.INVALID_PARAMS_MESSAGE));
            return;
        }

        // The video option's first argument differs from the other loaders. Width, height and
        // imageCount come straight from options.
        TTVideoOption ttVideoOption = VideoOptionFactory.createVideoOption(true, false);
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setAdStyleType(1)
                .setImageAdSize(options.width, options.height)
                .setAdCount(options.imageCount)
                .build();

        // The native ad object is built on the stored application context and is not kept, so
        // results reach the caller only through loadCallback.
        new TTUnifiedNativeAd(context, options.slotId).loadAd(adSlot, loadCallback);
    }

    @Override
    protected void init() {
        // The flag is set only after initialize returns without throwing, and it is reset to false
        // on failure, so the next getInstance call tries again. Both outcomes are reported as
        // analytics events; a failure also sends the exception message under "msg".
        if (!initialized) {
            try {
                TTMediationAdSdk.initialize(context, buildConfig());
                initialized = true;
                UmengAdEventReporter.reportEvent(context, "adsdk_init_gromore", "_success", null);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "Gromore 初始化成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                initialized = false;
                HashMap<String, String> map = new HashMap<>();
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of storing a null value.
                map.put("msg", "" + e.getMessage());
                AppLogger.debugTagToAlt("adsdkinit", "gromore sdk init fail, exception :" + map.get("msg"));
                UmengAdEventReporter.reportEvent(context, "adsdk_init_gromore", "_fail", map);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "Gromore 初始化失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
