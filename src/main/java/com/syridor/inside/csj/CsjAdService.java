/*
 * Adapts the ad SDK to the app's AdService API for feed, draw, banner, interstitial, full-screen,
 * reward and splash ads. Each load method asks the shared CsjAdManager, built from this service's
 * context, appName and appId, to start a request. It then turns the SDK's listener callbacks into
 * the app's listener calls and wraps SDK ad objects in entity classes. Several methods hold the
 * Activity or container in a WeakReference and forward callbacks only while it is still reachable.
 * Outcomes are sent as analytics events timed from a startTime taken before the request, and on
 * the test channel they also appear as Toasts.
 */
package com.syridor.inside.csj;

import app.sysutil.ChannelHolder;
import app.sysutil.TimeDiffUtils;
import appcontext.AppContextHolder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.umeng.analytics.MobclickAgent;
import com.syridor.inside.api.banner.BannerAd;
import com.syridor.inside.api.banner.BannerLoadListener;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedDraw.FeedDrawLoadListener;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.api.feedExpress.FeedExpressLoadListener;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdListener;
import com.syridor.inside.api.insertAd.InsertAdLoadListener;
import com.syridor.inside.api.options.BannerOptions;
import com.syridor.inside.api.options.FeedDrawOptions;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdLoadListener;
import com.syridor.inside.api.service.AdService;
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;
import com.syridor.inside.csj.entity.CsjBannerEntity;
import com.syridor.inside.csj.entity.CsjFeedAdEntity;
import com.syridor.inside.csj.entity.CsjFeedDrawEntity;
import com.syridor.inside.csj.entity.CsjFeedExpressEntity;
import com.syridor.inside.csj.entity.CsjFullScreenAd;
import com.syridor.inside.csj.entity.CsjInteractionAd;
import com.syridor.inside.csj.entity.CsjRewardAd;
import com.syridor.inside.csj.entity.CsjSplashAd;
import com.syridor.inside.utils.AppLogger;
import com.syridor.inside.utils.UmengAdEventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 穿山甲广告业务层实现
 */
public class CsjAdService extends AdService {

    /**
     * Used only as the tag for AppLogger debug lines in loadInsertAd and loadRewardAd.
     */
    private String logTag = "穿山甲";

    /**
     * Private so that instances come only from getInstance, which passes the application context.
     */
    private CsjAdService(Context context, String appName, String appId) {
        super(context, appName, appId);
    }

    /**
     * Set by the first getInstance call that has a non-null context, and never replaced
     * afterwards.
     */
    private static CsjAdService instance;

    /**
     * Returns null while no instance exists and the context is null. Once created, the same
     * instance is returned and the appName and appId of later calls are ignored. The application
     * context is stored so the singleton does not hold on to an Activity.
     */
    public static CsjAdService getInstance(Context context, String appName, String appId) {
        if(instance == null && context != null){
            instance = new CsjAdService(context.getApplicationContext(), appName, appId);
        }
        return instance;
    }

    @Override
    public void loadFeedAd(FeedAdOptions options, final FeedAdLoadListener listener) {
        // A null options object ends the call silently, and the listener is never notified.
        if(options == null){
            return;
        }
        // Feed ads are loaded as express ads through loadFeedExpressAd, using the source, slotId,
        // imageCount, width and height from the feed options.
        FeedExpressOptions expressOptions = new FeedExpressOptions(options.source, options.slotId, options.imageCount, options.width, options.height);
        loadFeedExpressAd(expressOptions, new FeedExpressLoadListener() {

            @Override
            public void onAdLoaded(List<FeedExpressAd> list) {
                // With no listener the loaded ads are dropped. With one, it always gets a non-null
                // list: loadFeedExpressAd passes null when the SDK returns no ads, and that
                // becomes an empty list here.
                if(listener != null){
                    List<FeedAd> adList = new ArrayList<>();
                    if(list != null){
                        for(FeedExpressAd expressAd : list){
                            // Null entries are skipped, so adList can hold fewer items than list.
                            // For example, three entries with one null give two feed entities.
                            if(expressAd == null){
                                continue;
                            }
                            // Throws ClassCastException if getThirdAd returns anything other than
                            // a TTNativeExpressAd.
                            TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) expressAd.getThirdAd();
                            CsjFeedAdEntity feedAdEntity = new CsjFeedAdEntity(ttNativeExpressAd, expressAd.source, expressAd.slotId, expressAd.validMinutes);
                            adList.add(feedAdEntity);
                        }
                    }
                    listener.onAdLoaded(adList);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Load errors reach the caller unchanged.
                if(listener != null){
                    listener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public InsertAd loadInsertAdLegacy(Activity activity, final InsertAdOptions options, final InsertAdListener listener) {
        // A weak reference keeps the pending SDK callback from holding the Activity alive.
        // Listener calls are dropped once the Activity has been collected.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final CsjFullScreenAd csjAd = new CsjFullScreenAd(options.slotId);
        // Start of the request, used to time the error report sent to analytics.
        final long startTime = System.currentTimeMillis();
        CsjAdManager.getInstance(context, appName, appId).loadFullScreenVideoAd2(activity, options, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // The listener hears the error only while the Activity is reachable, but analytics
                // receives it either way.
                if(activityRef != null && activityRef.get() != null){
                    if(listener != null){
                        listener.onAdFailed(i, s);
                    }
                }
                if(options != null){
                    UmengAdEventReporter.reportTimedErrorForOption(AppContextHolder.getContext(), appId, options, i, s, TimeDiffUtils.secondsBetween(startTime , System.currentTimeMillis()));
                }
            }

            // 插屏广告等待视频缓存结束，缓存完成可以播放
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // adData is stored before the Activity check, so the returned wrapper holds the ad
                // even when it cannot be shown.
                csjAd.adData = ttFullScreenVideoAd;
                final Activity currentActivity = activityRef.get();
                // If the Activity is gone or finishing, nothing is shown, no listener call is made
                // and shown stays false.
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                // shown is set before display, so the wrapper reads as shown from the moment the
                // SDK is asked to play it.
                csjAd.shown = true;

                if (activityRef != null && activityRef.get() != null) {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }
                if (csjAd != null && csjAd.adData != null) {
                    // Plays the ad on the Activity captured above, which is held strongly for the
                    // rest of this callback.
                    csjAd.show(currentActivity);
                    ((TTFullScreenVideoAd)csjAd.adData).setShowDownLoadBar(false);//设置当前广告素材下载状态是否显示在页面
                    csjAd.minutesOfValidity = ((TTFullScreenVideoAd)csjAd.adData).getFullVideoAdType();
                    ((TTFullScreenVideoAd)csjAd.adData).setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        //广告播放完毕后的回调
                        @Override
                        public void onVideoComplete() {
                            // Each interaction callback below reaches the listener only while the
                            // Activity is still reachable.
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }
                        }

                        //设置跳过事件
                        @Override
                        public void onSkippedVideo() {
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onVideoError();//广告发生跳过事件该回调被调用
                                }
                            }
                        }

                        //广告显示后的回调
                        @Override
                        public void onAdShow() {
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onAdShow();
                                }
                            }
                        }

                        //视频广告条点击
                        @Override
                        public void onAdVideoBarClick() {
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onAdClick();
                                }
                            }
                        }

                        //广告关闭点击事件
                        @Override
                        public void onAdClose() {
                            // A close is forwarded the same way, so if the Activity has been
                            // collected by then, the listener gets no close call.
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onAdClose();
                                }
                            }
                        }
                    });
                }
            }

            // No-op: this path waits for the cached callback that carries the ad object before it
            // does anything.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            // The no-argument cached variant is ignored here.
            @Override
            public void onFullScreenVideoCached() {

            }
        });

        // The caller gets the wrapper right away, and it is filled in asynchronously by the
        // callbacks above.
        return csjAd;
    }

    /**
     * 穿山甲开屏广告实现，需要传入父view
     */
    @Override
    public void showSplashAdLegacy(final Activity activity, final ViewGroup container, final SplashOptions options, final SplashAdListener listener) {
        // Only the container is held weakly. The Activity and listener are captured strongly by
        // the anonymous SDK listener.
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        final long startTime = System.currentTimeMillis();
        // The load goes through the manager's timeout-aware splash request, and this method shows
        // the ad in the container itself.
        CsjAdManager.getInstance(context, appName, appId).loadSplashAdWithTimeout(activity, options, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if(listener != null){
                    // A null or empty SDK message is replaced with fixed text, so the listener
                    // always receives a non-empty message. Analytics still gets the original
                    // message.
                    if(!TextUtils.isEmpty(message)){
                        listener.onAdFailed(code, message);
                    }else{
                        listener.onAdFailed(code, "穿山甲未返回 message");
                    }
                }
                // The error is timed from startTime and reported with the Activity as the context.
                UmengAdEventReporter.reportTimedErrorForOption(activity, appId, options, code, message, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // All handling sits inside the listener check, so with a null listener the splash
                // view is never attached.
                if(listener != null){
                    listener.onAdSkip();

                    // 设置广告在父布局中展示
                    if(ttSplashAd == null || ttSplashAd.getSplashView() == null){
                        if(listener != null){
                            listener.onAdFailed(-1001, "穿山甲开屏广告加载失败");
                        }
                        return;
                    }
                    // A container that has been garbage collected gives error -1000, and nothing
                    // is attached.
                    if(containerRef == null || containerRef.get() == null){
                        if(listener != null){
                            listener.onAdFailed(-1000, "穿山甲开屏广告父布局为空");
                        }
                        return;
                    }
                    // Clearing the container first leaves the splash view as its only child, even
                    // when it is reused.
                    containerRef.get().removeAllViews();
                    containerRef.get().addView(ttSplashAd.getSplashView());

                    //不使用SDK自带的开屏倒计时
                    ttSplashAd.setNotAllowSdkCountdown();

                    // Forwards SDK interaction events: a click as onAdClick, a show as onAdShow, a
                    // skip as onAdClose, and the end of the display time as a final tick of 0.
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            if(listener != null){
                                listener.onAdClick();
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            if(listener != null){
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            if(listener != null){
                                listener.onAdClose();
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            if(listener != null){
                                listener.onAdTick(0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                if(listener != null){
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * 新插屏广告实现，通过 listener 异步回调，不需要传入广告容器
     */
    @Override
    public CsjFullScreenAd loadInsertAd(final Activity activity, final InsertAdOptions options, final InsertAdLoadListener listener) {
        // A missing options object or an empty slotId returns null without calling the listener.
        if(options == null || TextUtils.isEmpty(options.slotId)){
            return null;
        }
        // The wrapper is returned at once and filled in by the load callback.
        final CsjFullScreenAd csjAd = new CsjFullScreenAd(options.slotId);
        // Copies umengKeyPrefix into the wrapper's appKey and records whether it is non-empty.
        // Only then are the prefix-named MobclickAgent events below sent.
        final boolean hasUmengKey = !TextUtils.isEmpty(csjAd.appKey = options.umengKeyPrefix);
        final long startTime = System.currentTimeMillis();
        CsjAdManager.getInstance(context, appName, appId).loadFullScreenVideoAd2(activity, options, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // The log text keeps its own label, which differs from this method's name.
                AppLogger.debugTagToAlt(logTag, "loadNewInsertScreenAd2 onError:" + errorMsg);

                if (listener != null) {
                    listener.onAdLoadFailed(errorCode, errorMsg);
                }

                if (hasUmengKey) {
                    // With prefix "home", for example, the event is "home_requestError" and
                    // carries errorCode and errorMessage.
                    HashMap<String,Object> parms = new HashMap<>(2);
                    parms.put("errorCode", errorCode);
                    parms.put("errorMessage", errorMsg);
                    MobclickAgent.onEvent(context, options.umengKeyPrefix + "_requestError", parms);
                }
                // The timed error report is sent whether or not a prefix is set.
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMsg, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
                // Test-channel builds also show the error code and message in a long Toast.
                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(context, "CSJ 加载插屏广告错误，errorCode:" + errorCode + ", errorMessage:" + errorMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                AppLogger.debugTagToAlt(logTag, "loadNewInsertScreenAd2 onFullScreenVideoAdLoad");

                if (csjAd != null) {
                    // adData and cached are set before onAdReady, so the listener receives a
                    // wrapper that already holds the SDK ad.
                    csjAd.adData = ttFullScreenVideoAd;
                    csjAd.cached = true;
                }
                if (listener != null) {
                    listener.onAdReady(csjAd);
                }

                if (hasUmengKey) {
                    // Sends the "<prefix>_adLoad" event only when a prefix is present.
                    MobclickAgent.onEvent(context, options.umengKeyPrefix + "_adLoad");
                }
                HashMap<String,String> args = new HashMap<>();
                // Load time in seconds with an "s" suffix, for example "3s", measured from
                // startTime.
                args.put("time", TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()) + "s");
                // The success event is passed the prefix directly, without the hasUmengKey check
                // used above.
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, args);
                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(context, "CSJ 加载新插屏成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                AppLogger.debugTagToAlt(logTag , "loadNewInsertScreenAd2 onFullScreenVideoCached 有参数");
                if (csjAd != null) {
                    // When the video is cached the wrapper is marked shown before the listener is
                    // told, so the listener sees the flag already set.
                    csjAd.shown = true;
                }
                if (listener != null) {
                    listener.onAdLoaded(csjAd);
                }
                if (hasUmengKey) {
                    // "<prefix>_adCached" is sent only when a prefix is set. The reporter call on
                    // the next line runs either way and passes no extra arguments.
                    MobclickAgent.onEvent(context, options.umengKeyPrefix + "_adCached");
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(context, "CSJ 缓存新插屏成功", Toast.LENGTH_SHORT).show();
                }
            }

            // The no-argument cached variant is ignored. Only the one carrying the ad drives this
            // flow.
            @Override
            public void onFullScreenVideoCached() {

            }
        });
        return csjAd;
    }

    @Override
    public RewardAd loadRewardAd(Activity activity, RewardOptions options, final RewardAdLoadListener listener) {
        // The wrapper starts with no SDK ad and receives it in onRewardVideoAdLoad.
        final CsjRewardAd csjRewardAd = new CsjRewardAd(null, options.source, options.slotId);
        // Error and cached callbacks reach the listener only while this Activity is reachable. The
        // load-success callback does not check it.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final long startTime = System.currentTimeMillis();
        CsjAdManager.getInstance(context, appName, appId).loadRewardVideoAd2(activity, options.slotId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (activityRef != null && activityRef.get() != null) {
                    if (listener != null) {
                        // Only a null message is replaced here. An empty string is passed through,
                        // unlike the splash paths that use TextUtils.isEmpty.
                        if (errorMsg != null) {
                            listener.onAdLoadFailed(errorCode, errorMsg);
                        } else {
                            listener.onAdLoadFailed(errorCode, "穿山甲没有返回message");
                        }
                    }
                }
                if(ChannelHolder.isTestChannel()){
                    // The Toast uses the global application context from AppContextHolder, not the
                    // Activity.
                    Toast.makeText(AppContextHolder.getContext(), "CSJ 加载激励视频失败:code=" + errorCode + "  msg=" + errorMsg, Toast.LENGTH_LONG).show();
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMsg, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The wrapper gets the ad and its loaded flag before the listener is called, so
                // the caller can use it inside onAdLoaded.
                csjRewardAd.setRewardAd(ttRewardVideoAd);
                csjRewardAd.setAdLoaded(true);
                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(AppContextHolder.getContext(), "CSJ 加载激励视频成功", Toast.LENGTH_LONG).show();
                }
                // A simple success event with no timing, unlike the timed error report.
                UmengAdEventReporter.reportSimpleEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            @Deprecated
            public void onRewardVideoCached() {
                // The deprecated no-argument variant only logs.
                AppLogger.debugTagToAlt(logTag, "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                AppLogger.debugTagToAlt(logTag, "onRewardVideoCached 有参数");
                if (activityRef != null && activityRef.get() != null) {
                    if (listener != null) {
                        // The listener is notified before the wrapper's cached flag is set.
                        // setVideoCached runs even when the Activity is gone.
                        listener.onAdCached();
                    }
                }
                csjRewardAd.setVideoCached(true);
                if(options != null){
                    UmengAdEventReporter.reportSimpleEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix);
                }
            }
        });
        return csjRewardAd;
    }

    @Override
    public InsertAd loadInterstitialAd(Activity activity, final InsertAdOptions options, final InsertAdListener listener) {
        // A missing options object or an empty slotId returns null without calling the listener.
        if(options == null || TextUtils.isEmpty(options.slotId)) {
            return null;
        }
        final long startTime = System.currentTimeMillis();

        // The wrapper is returned at once, and adData and cached are filled in only after a
        // non-empty load result.
        final CsjInteractionAd interactionAd = new CsjInteractionAd(options.slotId);
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        CsjAdManager.getInstance(context, appName, appId).loadInteractionExpressAd2(activity, options, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(activityRef != null && activityRef.get() != null) {
                    if (listener != null) {
                        listener.onAdFailed(errorCode, errorMsg);
                    }
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMsg, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Storing and rendering the ad both depend on the Activity being reachable and a
                // listener being present. If either is missing, nothing is stored, but success is
                // still reported below.
                if (activityRef != null && activityRef.get() != null) {
                    if (listener != null) {
                        listener.onAdOpened();
                        // Only the first express ad in the list is used, and any others are
                        // ignored.
                        if (interactionAd != null && list != null && !list.isEmpty()) {
                            // cached and adData are set before render() and before the interaction
                            // listener is attached.
                            interactionAd.cached = true;
                            interactionAd.adData = list.get(0);
                            ((TTNativeExpressAd)interactionAd.adData).render();
                            ((TTNativeExpressAd)interactionAd.adData).setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                @Override
                                public void onAdDismiss() {
                                    // Each interaction callback reaches the listener only while
                                    // the Activity is still reachable.
                                    if (activityRef != null && activityRef.get() != null) {
                                        if (listener != null) {
                                            listener.onAdClose();
                                        }
                                    }
                                }

                                @Override
                                public void onAdClicked(View view, int i) {
                                    if (activityRef != null && activityRef.get() != null) {
                                        if (listener != null) {
                                            listener.onAdClick();
                                        }
                                    }
                                }

                                @Override
                                public void onAdShow(View view, int i) {
                                    if (activityRef != null && activityRef.get() != null) {
                                        if (listener != null) {
                                            listener.onAdShow();
                                        }
                                    }
                                }

                                @Override
                                public void onRenderFail(View view, String s, int i) {
                                    if (activityRef != null && activityRef.get() != null) {
                                        if (listener != null) {
                                            listener.onVideoLoaded();
                                        }
                                    }
                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {
                                    if (activityRef != null && activityRef.get() != null) {
                                        if (listener != null) {
                                            listener.onVideoCached();
                                        }
                                    }
                                }
                            });
                        } else {
                            // A null or empty result is reported as error -3001 with the text
                            // "list is empty".
                            if (activityRef != null && activityRef.get() != null) {
                                if (listener != null) {
                                    listener.onAdFailed(-3001, "list is empty");
                                }
                            }
                        }
                    }
                }
                // The request-success event is sent even when the list was empty and the listener
                // got -3001.
                if(options != null){
                    UmengAdEventReporter.reportSimpleEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix);
                }
            }
        });
        return interactionAd;
    }

    @Override
    public void loadFeedDrawAd(final FeedDrawOptions options, final FeedDrawLoadListener listener) {
        // Start time used only for the timed error report. Success is reported without timing.
        final long startTime = System.currentTimeMillis();
        CsjAdManager.getInstance(context, appName, appId).loadExpressDrawAd(options, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(listener != null){
                    listener.onError(errorCode, errorMsg);
                }
                if(options != null){
                    UmengAdEventReporter.reportTimedErrorForOption(AppContextHolder.getContext(), appId, options, errorCode, errorMsg, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                if(listener != null){
                    // Stays null when the SDK returns no ads, so the listener may receive null
                    // here rather than an empty list.
                    List list = null;
                    if(adList != null && adList.size() > 0){
                        list = new ArrayList<>();
                        for(TTNativeExpressAd ttNativeExpressAd : adList){
                            // Each express ad becomes a draw entity tagged with the request's
                            // slotId, keeping the SDK order.
                            CsjFeedDrawEntity feedDrawEntity = new CsjFeedDrawEntity(ttNativeExpressAd, options.slotId);
                            list.add(feedDrawEntity);
                        }
                    }
                    listener.onAdLoaded(list);
                }
                if(options != null){
                    // The success event is sent even when no ads came back, as long as options is
                    // non-null.
                    UmengAdEventReporter.reportSimpleEvent(AppContextHolder.getContext(), options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix);
                }
            }
        });
    }

    @Override
    public void loadFeedExpressAd(final FeedExpressOptions options, final FeedExpressLoadListener listener) {
        final long startTime = System.currentTimeMillis();
        CsjAdManager.getInstance(context, appName, appId).loadNativeExpressAd2(options.slotId, options, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(listener != null){
                    listener.onError(errorCode, errorMsg);
                }

                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(context, "CSJ 加载信息流广告错误，errorCode:" + errorCode + ", errorMessage:" + errorMsg, Toast.LENGTH_LONG).show();
                }
                UmengAdEventReporter.reportTimedErrorForOption(AppContextHolder.getContext(), appId, options, errorCode, errorMsg, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if(listener != null){
                    // Null when the SDK returns no ads. loadFeedAd turns that null into an empty
                    // list for its own caller.
                    List<FeedExpressAd> list = null;
                    if(ads != null && ads.size() > 0){
                        list = new ArrayList<>();
                        for(TTNativeExpressAd ttNativeExpressAd : ads){
                            // Each SDK ad is wrapped with the request's slotId and keeps the SDK
                            // order.
                            CsjFeedExpressEntity feedExpressEntity = new CsjFeedExpressEntity(ttNativeExpressAd, options.slotId);
                            list.add(feedExpressEntity);
                        }
                    }
                    listener.onAdLoaded(list);
                }
                HashMap<String,String> args = new HashMap<>();
                // Load time in seconds with an "s" suffix, for example "2s", sent with the success
                // event.
                args.put("time", TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()) + "s");
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, args);
                if(ChannelHolder.isTestChannel()){
                    Toast.makeText(context, "CSJ 加载信息流成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void loadSplashAd(final Activity activity, final SplashOptions options, final SplashAdLoadListener listener) {
        CsjAdManager.getInstance(context, appName, appId).loadSplashAd2(activity, options, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    if (!TextUtils.isEmpty(s)) {
                        listener.onAdLoadFailed(i, s);
                    } else {
                        listener.onAdLoadFailed(i, "穿山甲onError未返回message");
                    }
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (listener != null) {
                    // With null options the loaded ad is dropped and the listener gets no load
                    // callback.
                    if(options != null){
                        // The wrapper is built from the SDK ad, slotId and minutesOfValidity taken
                        // from the options, and the umengKeyPrefix is copied into its appKey.
                        CsjSplashAd csjSplashAd = new CsjSplashAd(ttSplashAd, 2, options.slotId, options.minutesOfValidity);
                        csjSplashAd.appKey = options.umengKeyPrefix;
                        listener.onAdCached(csjSplashAd);
                    }
                }
            }

            @Override
            public void onTimeout() {
                if(listener != null){
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void init() {
        // Start goes to the shared manager built from this service's context and app ids.
        CsjAdManager.getInstance(context, appName, appId).init();
    }

    @Override
    public void loadBannerAd(final BannerOptions options, final BannerLoadListener listener) {
        if(options == null){
            return;
        }
        CsjAdManager.getInstance(context, appName, appId).loadBannerAd(options, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(listener != null){
                    listener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                // Only the first ad is wrapped, as a one-item list. A null or empty result gives
                // the listener no callback at all.
                if(listener != null && adList != null && adList.size() > 0){
                    TTNativeExpressAd ttNativeExpressAd = adList.get(0);
                    CsjBannerEntity bannerEntity = new CsjBannerEntity(ttNativeExpressAd, options.source, options.slotId);
                    List<BannerAd> bannerAdList = new ArrayList<>();
                    bannerAdList.add(bannerEntity);
                    listener.onAdLoaded(bannerAdList);
                }
            }
        });
    }
}
