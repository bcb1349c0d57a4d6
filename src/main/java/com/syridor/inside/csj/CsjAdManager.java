/*
 * Wraps the ad SDK in one process-wide manager. getInstance creates the single CsjAdManager from
 * the application context and calls init(), which starts TTAdSdk with the configuration from
 * buildConfig and reports the outcome to Umeng. Each load method builds an AdSlot from a slot id
 * and size or count options, creates a fresh TTAdNative and passes the request and the caller's
 * listener to the SDK, so results arrive only through that listener. The loaders do not read the
 * inherited started flag themselves.
 */
package com.syridor.inside.csj;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.syridor.inside.api.options.BannerOptions;
import com.syridor.inside.api.options.FeedDrawOptions;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.service.AdServiceBase;
import com.syridor.inside.utils.AppLogger;
import com.syridor.inside.utils.UmengAdEventReporter;
import app.sysutil.RomUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class CsjAdManager extends AdServiceBase {

    private static volatile CsjAdManager instance;

    /**
     * Double-checked locking on the volatile field. The unsynchronised null test keeps later calls
     * lock-free, and the second test inside the lock stops two threads that both saw null from
     * creating two managers. appName and appId are used only on the first call; later values are
     * ignored because the existing instance is returned.
     */
    public static CsjAdManager getInstance(@NotNull Context context, String appName, @NotNull String appId) {
        if (instance == null) {
            synchronized (CsjAdManager.class) {
                if (instance == null) {
                    instance = new CsjAdManager(context.getApplicationContext(), appName, appId);
                }
            }
        }
        // init() runs on every call, not only when the instance is created; the started check
        // inside init() decides whether the SDK is started again.
        instance.init();
        return instance;
    }

    private CsjAdManager(@NotNull Context context, String appName, @NotNull String appId) {
        super(context, appName, appId);
    }

    /**
     * 构建穿山甲配置
     */
    private TTAdConfig buildConfig(){
        // Reads the inherited appId and appName, so it must run after the constructor has handed
        // them to AdServiceBase. asyncInit(true) asks the SDK to initialise asynchronously, and
        // the outcome is learned only through the InitCallback in init().
        TTAdConfig tTAdConfig = new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(appName)
                .asyncInit(true)
                .titleBarTheme(1)
                // 允许 SDK 展示通知
                .allowShowNotify(true)
                .debug(false)
                // 允许直接下载的网络类型
                .directDownloadNetworkType(1, 2, 3, 4, 5, 6)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
        return tTAdConfig;
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAd2(Context activity, SplashOptions options, TTAdNative.SplashAdListener listener) {
        // Returns without calling the listener when options or its slotId is null, so a caller
        // waiting on SplashAdListener gets no callback in that case.
        if (options == null) {
            return;
        }

        if (options.slotId == null) {
            return;
        }

        AdSlot splashAdSlot = new AdSlot.Builder()
                //广告id
                .setCodeId(options.slotId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //加载类型设置
                .setAdLoadType(TTAdLoadType.LOAD)
                .setImageAcceptedSize(options.width, options.height)
                .build();

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //step5:请求广告
        mTTAdNative.loadSplashAd(splashAdSlot, listener);
    }

    /**
     * 加载插屏广告
     */
    public void loadInteractionExpressAd2(Activity activity, InsertAdOptions options, TTAdNative.NativeExpressAdListener listener) {
        // Precondition: options must be non-null, because slotId is read without a guard. The
        // express size is fixed at 300 by 300 and one ad is requested, whatever size fields the
        // options hold.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(options.slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300.0F, 300.0F)
                .build();

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //step5:请求广告
        mTTAdNative.loadInteractionExpressAd(adSlot, listener);
    }

    /**
     * 信息流沉浸
     */
    public void loadExpressDrawAd(FeedDrawOptions options, TTAdNative.NativeExpressAdListener listener) {
        // Uses the second set of option fields (imageCount2, width2, height2), not imageCount,
        // width and height. The loader is created from the manager's stored context rather than
        // from an activity.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(options.slotId)
                //请求广告数量
                .setAdCount(options.imageCount2)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //广告期望模板渲染的大小
                .setExpressViewAcceptedSize(options.width2, options.height2)
                .build();

        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
        adNativeLoader.loadExpressDrawFeedAd(adSlot, listener);
    }

    /**
     * banner广告
     */
    protected void loadBannerAd(BannerOptions options, TTAdNative.NativeExpressAdListener listener) {
        //穿山甲Banner广告
        if (options == null) {
            return;
        }

        if (options.slotId == null) {
            return;
        }

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

        // Reached only past the same null guards as loadSplashAd2. Exactly one banner is requested
        // at options.width by options.height.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(options.slotId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //请求广告数量
                .setAdCount(1)
                //广告期望模板渲染的大小
                .setExpressViewAcceptedSize(options.width, options.height)
                .build();

        //step5:请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, listener);
    }

    /**
     * 插屏视频
     */
    public void loadFullScreenVideoAd2(Activity activity, InsertAdOptions options, TTAdNative.FullScreenVideoAdListener listener) {
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(options.slotId)
                .setSupportDeepLink(true)
                //期望视频的播放方向
                .setOrientation(1)
                .setExpressViewAcceptedSize(500,500)
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, listener);
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAdWithTimeout(Activity activity, SplashOptions options, TTAdNative.SplashAdListener listener) {
        // Only options is guarded here; slotId goes to setCodeId as given. Unlike loadSplashAd2,
        // no load type is set, and the request uses the SDK overload that takes a timeout as its
        // third argument.
        if (options == null) {
            return;
        }

        AdSlot splashAdSlot = new AdSlot.Builder()
                //广告id
                .setCodeId(options.slotId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //设置期望的图片尺寸
                .setImageAcceptedSize(options.width, options.height)
                .build();

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //step5:请求广告,超时5000毫秒

        mTTAdNative.loadSplashAd(splashAdSlot, listener, 5000);
    }

    /**
     * 信息流-模版
     */
    public void loadNativeExpressAd2(String slotId, FeedExpressOptions options, TTAdNative.NativeExpressAdListener listener) {
        // The slot id comes from the slotId argument, not from options, while the ad count and
        // express size come from options.imageCount, width and height.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(slotId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                .setAdCount(options.imageCount)
                //广告期望模板渲染的大小
                .setExpressViewAcceptedSize(options.width, options.height)
                .setIsAutoPlay(true)
                .build();

        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
        adNativeLoader.loadNativeExpressAd(adSlot, listener);
    }

    /**
     * 穿山甲激励视频
     */
    public void loadRewardVideoAd2(Activity activity, String slotId, TTAdNative.RewardVideoAdListener listener) {
        //构建激励广告请求AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setUserID(RomUtils.androidId(activity.getApplicationContext()))//用户id
                .setOrientation(1) //期望视频的播放方向
                .build();

        //加载广告
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The AdSlot built above uses RomUtils.androidId of the application context as the user ID
        // and sets no express size.
        adNative.loadRewardVideoAd(adSlot, listener);
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // started is inherited and is set only in success(), so a failed or still-pending init
        // leaves it false and the next init() call starts the SDK again.
        if (!started) {
            TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    AppLogger.verbose("穿山甲sdk初始化失败");
                    // Failure is reported under the adsdk_init_csj key with suffix _fail, carrying
                    // the SDK's error code and message as the code and msg params.
                    HashMap params = new HashMap();
                    params.put("code", i);
                    params.put("msg", s);
                    //上报初始化失败
                    UmengAdEventReporter.reportEvent(context, "adsdk_init_csj", "_fail", params);
                }

                @Override
                public void success() {
                    AppLogger.object("穿山甲sdk初始化成功");
                    //上报初始化成功
                    UmengAdEventReporter.reportEvent(CsjAdManager.this.context, "adsdk_init_csj", "_success", null);
                    // Set after the success report; once this runs, no later init() call starts
                    // the SDK.
                    started = true;
                }
            });
        }
    }

}
