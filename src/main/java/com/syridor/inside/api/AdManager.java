/*
 * Routes ad load and show requests through one process-wide manager. Callers pass an options
 * object whose slot id and numeric source pick a platform service. The request then goes to that
 * service with the caller's listener, or fails with a parameter error or the unsupported-source
 * code. Platform app ids are stored by initAdSdks or initAdSdksWithGroMore; a load made earlier
 * gets a service built with whatever ids are stored, and only source 2 has a fallback lookup. Feed
 * and feed-draw ads can also be served from static pools keyed by slot id, which refill through
 * the fetch helpers. Outcomes and timings are reported as Umeng events.
 */
package com.syridor.inside.api;

import app.sysutil.ChannelHolder;
import app.sysutil.TimeDiffUtils;
import app.cache.CacheUtil;
import config.SdkConfig2;
import config.SwitchConfig;
import appcontext.AppContextHolder;
import aderror.AdErrorCodes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.syridor.inside.api.banner.BannerLoadListener;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedDraw.FeedDrawAd;
import com.syridor.inside.api.feedDraw.FeedDrawLoadListener;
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
import com.syridor.inside.api.splash.SplashAd;
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;
import com.syridor.inside.csj.CsjAdService;
import com.syridor.inside.gdt.GdtAdService;
import com.syridor.inside.gromore.GroMoreAdService;
import com.syridor.inside.ks.KsAdProvider;
import com.syridor.inside.utils.AppLogger;
import com.syridor.inside.utils.UmengAdEventReporter;

import java.util.HashMap;
import java.util.List;

public class AdManager {

    /**
     * Prefix of the cache key for the persisted switch config; the CSJ app id is appended, so each
     * CSJ app id gets its own stored config.
     */
    private static final String OUTSIDE_SWITCH_CONFIG_KEY_PREFIX = "outside_switch_config_";

    /**
     * Always the application context, or null if the first getInstance call had none, so listeners
     * and pools that keep it do not hold an Activity.
     */
    private Context appContext;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static AdManager instance = null;

    /**
     * Static, so pools survive across calls and are shared by every caller that uses the same slot
     * id; entries are added by preloadFeedAds and never removed here.
     */
    private static HashMap<String, FeedAdPool> feedAdPools = new HashMap<>();

    /**
     * Same keying and lifetime as feedAdPools, but filled by preloadFeedDrawAds for feed-draw ads.
     */
    private static HashMap<String, FeedDrawCachePool> feedDrawPools = new HashMap<>();

    private String logTag = "XSAdManager";

    /**
     * Set only from non-empty arguments, so a later init call with an empty id keeps the earlier
     * value; csjAppId and gdtAppId may also be filled lazily by createAdService.
     */
    private String csjAppId, ksAppId, gdtAppId, appName;

    /**
     * Set only by initAdSdksWithGroMore and passed as is to the source-6 service, so it is null
     * when that method never ran with a non-empty id.
     */
    public String groMoreAppId;

    /**
     * In-memory copy of the switch config; getSwitchConfig fills it from the cache on first use.
     */
    private SwitchConfig switchConfig = null;

    /**
     * Only stored and returned by its accessors here.
     */
    protected boolean checkAdValidTimer = false;


    /**
     * Refill path of a feed pool: requests count more ads and appends any that arrive to the given
     * pool. Failures are logged and sent as a homePage_ad_request_error event with code and
     * message.
     */
    private void fetchFeedAdList(final FeedAdOptions options, final FeedAdPool pool, int count) {
        // This writes into the same options object that getFeedAds later polls with, so after a
        // refill of 4 the next poll also asks for 4 ads.
        options.imageCount = count;
        requestFeedAds(options, new FeedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AppLogger.debugTagToAlt("AdPool", "模板列表：" + options.source + "|onError code" + code + " |错误信息" + message);
                // appContext is null only when the manager was built without a context, so the
                // event is skipped rather than sent with a null context.
                if (appContext != null) {
                    HashMap<String, String> map = new HashMap<>(2);
                    map.put("code", String.valueOf(code));
                    map.put("message", message);
                    MobclickAgent.onEvent(appContext, "homePage_ad_request_error", map);
                }
            }

            @Override
            public void onAdLoaded(List<FeedAd> ads) {
                // An empty or null success result is logged and leaves the pool unchanged.
                if (ads != null && ads.size() > 0) {
                    pool.addItems(ads);
                    AppLogger.debugTagged("AdPool", "模板列表：load成功条数" + ads.size());
                } else {
                    AppLogger.debugTagged("AdPool", "模板列表：load成功条数为空");
                }
            }
        });
    }

    /**
     * Returns null if no instance exists yet and context is null; once created, later context
     * arguments are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new AdManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 初始化各个广告平台的sdk
     *
     * @param groMoreAppid gro more的appid
     * @param csjApp       穿山甲的appid
     * @param gdtApp       优量汇的appid
     * @param ksApp        快手的appid
     * @param appName      应用名
     */
    public void initAdSdksWithGroMore(String appName, String csjApp, String gdtApp, String ksApp, String groMoreAppid) {
        // Base platforms are set up first, then GroMore only when its id is non-empty, so an empty
        // id leaves groMoreAppId unchanged.
        initAdSdks(appName, csjApp, gdtApp, ksApp);
        if (!TextUtils.isEmpty(groMoreAppid)) {
            groMoreAppId = groMoreAppid;
            GroMoreAdService.getInstance(appContext, appName, groMoreAppid).init();
        }
    }


    public void initAdSdks(String appName, String csjApp, String gdtApp, String ksApp) {
        // Empty arguments are skipped, not stored, so the fields keep any value from an earlier
        // call.
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName;
        }

        if (!TextUtils.isEmpty(csjApp)) {
            this.csjAppId = csjApp;
        }
        if (!TextUtils.isEmpty(gdtApp)) {
            this.gdtAppId = gdtApp;
        }
        if (!TextUtils.isEmpty(ksApp)) {
            this.ksAppId = ksApp;
        }


        // Each platform whose stored id is non-empty is initialized on every call, including ids
        // kept from an earlier call.
        if (!TextUtils.isEmpty(csjAppId)) {
            CsjAdService.getInstance(appContext, this.appName, csjAppId).init();
        }

        if (!TextUtils.isEmpty(gdtAppId)) {
            GdtAdService.getInstance(appContext, this.appName, gdtAppId).init();
        }

        if (!TextUtils.isEmpty(ksAppId)) {
            KsAdProvider.getInstance(appContext, this.appName, ksAppId).init();
        }


    }


    // 广告来源：1 优量汇，2 穿山甲，5 快手，6 GroMore
    private String getAppId(int source) {
        // Unknown sources and unset ids give null. Only source 2 has a fallback: an empty csjAppId
        // is filled from AdErrorCodes and kept in the field for later calls.
        String aid = null;
        switch (source) {
            case 1:
                aid = gdtAppId;
                break;
            case 2:
                if (TextUtils.isEmpty(csjAppId)) {
                    csjAppId = AdErrorCodes.getCsjAppId(appContext);
                }
                aid = csjAppId;
                break;
            case 5:
                aid = ksAppId;
                break;
            case 6:
                aid = groMoreAppId;
                break;
        }
        return aid;

    }


    /**
     * 根据广告来源创建相应的service，去请求不同平台的广告
     */
    private AdService createAdService(Context context, int adSource) {
        // Returns null for any source other than 1, 2, 5 or 6; each public loader turns that into
        // the unsupported-source error, -8892.
        String report_tag = null;
        AdService service = null;
        switch (adSource) {
            case 2:
                // An empty CSJ id here means initAdSdks did not set it, so the id is looked up
                // through getAppId. The service is then initialized right away, and the
                // appid_null_when_loadAd event is reported with tag _csj.
                if (TextUtils.isEmpty(csjAppId)) {
                    csjAppId = getAppId(2);
                    report_tag = "_csj";
                }
                service = CsjAdService.getInstance(context, appName, csjAppId);
                if (report_tag != null) {
                    service.init();
                }
                break;
            case 5:
                service = KsAdProvider.getInstance(context, appName, ksAppId);
                break;
            case 1:
                // For source 1 the id is re-read through getAppId and the same event is reported
                // with tag _gdt, but init is not called.
                if (TextUtils.isEmpty(gdtAppId)) {
                    gdtAppId = getAppId(1);
                    report_tag = "_gdt";
                }
                service = GdtAdService.getInstance(context, appName, gdtAppId);
                break;
            case 6:
                service = GroMoreAdService.getInstance(context, appName, groMoreAppId);
                break;
        }
        if (report_tag != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("source", report_tag);
            UmengAdEventReporter.reportEvent(context, "appid_null_when_loadAd", report_tag, null);
        }

        return service;
    }


    /**
     * 加载开屏广告，结果通过 SplashAdLoadListener 回调
     * 参数为空时使用默认的开屏广告参数
     */
    public void loadSplashAd(Activity activity, SplashOptions splashOptions, SplashAdLoadListener listener) {
        // A missing options object or slot id is replaced by the default splash options. The call
        // fails with the parameter error only if the defaults also lack a slot id.
        if (splashOptions == null || TextUtils.isEmpty(splashOptions.slotId)) {
            splashOptions = AdErrorCodes.getDefaultSplashOptions(appContext);
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(AppContextHolder.getContext(), "加载开屏广告，参数为空，使用默认广告id", Toast.LENGTH_LONG).show();
            }
            AppLogger.verbose("加载开屏广告，参数为空，使用默认广告id");
            if (splashOptions == null || TextUtils.isEmpty(splashOptions.slotId)) {
                listener.onAdLoadFailed(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
                return;
            }
        }

        // The request event is reported only when an activity is given, since its application
        // context is used for the report.
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("source", splashOptions.source + "");
        reportMap.put("slotId", splashOptions.source + ", " + splashOptions.slotId);
        if (activity != null) {
            UmengAdEventReporter.reportEvent(activity.getApplicationContext(), splashOptions.umengKeyPrefix, UmengAdEventReporter.requestSuffix, reportMap);
        }


        // Start time for the load; each callback computes its elapsed seconds from it, so each
        // event carries the time from request to that outcome.
        long t1 = System.currentTimeMillis();

        // Final copy needed because the anonymous listener below captures it, while splashOptions
        // may have been reassigned above.
        final SplashOptions options = splashOptions;
        AdService service = this.createAdService(appContext, splashOptions.source);

        if (service != null) {
            service.loadSplashAd(activity, splashOptions, new SplashAdLoadListener() {
                @Override
                public void onAdLoadFailed(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onAdLoadFailed(errorCode, errorMessage);
                    }
                    long t2 = System.currentTimeMillis();
                    // Failure is reported with the app id for the source, the options, the error
                    // and the elapsed seconds, after the caller's listener has been told.
                    UmengAdEventReporter.reportTimedErrorForOption(appContext, getAppId(options.source), options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(t1, t2));
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(appContext, "加载开屏错误，id=" + options.slotId + ", errorCode:" + errorCode + ", errorMessage:" + errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    long t2 = System.currentTimeMillis();
                    map.put("time", TimeDiffUtils.secondsBetween(t1, t2) + "s");
                    // The onAdLoaded outcome is reported under the timeout suffix with the elapsed
                    // time, e.g. a load taking 3 seconds sends "time" as "3s".
                    UmengAdEventReporter.reportEvent(appContext, options.umengKeyPrefix, UmengAdEventReporter.timeoutSuffix, map);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(appContext, "CSJ 加载开屏超时, id=" + options.slotId, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdCached(SplashAd splashAd) {
                    //缓存成功回调
                    if (listener != null) {
                        listener.onAdCached(splashAd);
                    }
                    HashMap<String, String> map = new HashMap<>();
                    long t2 = System.currentTimeMillis();
                    map.put("time", TimeDiffUtils.secondsBetween(t1, t2) + "s");
                    // The cached outcome is reported under the request-success suffix, so the
                    // loaded and cached callbacks yield separate events.
                    UmengAdEventReporter.reportEvent(appContext, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, map);
                    if (ChannelHolder.isTestChannel()) {
                        Toast.makeText(appContext, "CSJ 加载开屏成功,id=" + options.slotId, Toast.LENGTH_SHORT).show();
                        AppLogger.debugTagToAlt(logTag, "CSJ 加载开屏成功,id=" + options.slotId);
                    }
                }
            });
        } else {
            listener.onAdLoadFailed(unsupportedSourceCode, unsupportedSourceMessage);
        }
    }


    /**
     * 加载插屏广告
     */
    public InsertAd loadInsertAd(Activity activity, InsertAdOptions options, InsertAdLoadListener listener) {
        // Needs options with a non-empty slot id; otherwise the listener, if given, gets the
        // parameter error and null is returned.
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onAdLoadFailed(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
            }
            return null;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                return service.loadInsertAd(activity, options, listener);
            } else {
                listener.onAdLoadFailed(unsupportedSourceCode, unsupportedSourceMessage);
                return null;
            }
        }
    }


    /**
     * 加载插屏广告
     */
    public InsertAd loadInterstitialAd(Activity activity, InsertAdOptions options, InsertAdLoadListener listener) {
        // Same flow as loadInsertAd, except that bad options yield code -1 with its own message
        // rather than the shared parameter error.
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onAdLoadFailed(-1, "Options 参数错误");
            }
            return null;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                return service.loadInsertAd(activity, options, listener);
            } else {
                listener.onAdLoadFailed(unsupportedSourceCode, unsupportedSourceMessage);
                return null;
            }
        }
    }


    /**
     * 加载激励视频广告
     */
    public RewardAd loadRewardVideoAd(Activity context, RewardOptions options, RewardAdLoadListener listener) {
        // Bad options are not replaced by defaults here. The prefix event is reported when options
        // exist, a toast appears on the test channel, and the listener gets the parameter error.
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (options != null) {
                UmengAdEventReporter.reportEvent(AppContextHolder.getContext(), options.umengKeyPrefix, null, null);
            }
            if (ChannelHolder.isTestChannel()) {
                Toast.makeText(AppContextHolder.getContext(), "加载激励视频，参数为空，使用默认广告id", Toast.LENGTH_LONG).show();
            }
            listener.onAdLoadFailed(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
            return null;

        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                return service.loadRewardAd(context, options, listener);
            } else {
                listener.onAdLoadFailed(unsupportedSourceCode, unsupportedSourceMessage);
                return null;
            }
        }
    }


    /**
     * Same validate, pick service, forward flow as the other loaders; bad options yield
     * onError(-1).
     */
    public void loadBannerAd(BannerOptions options, BannerLoadListener listener) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onError(-1, "options 参数错误");
            }
            return;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                service.loadBannerAd(options, listener);
            } else {
                listener.onError(unsupportedSourceCode, unsupportedSourceMessage);
            }
        }

    }


    /**
     * 加载信息流广告
     */
    public void loadFeedExpressAd(FeedExpressOptions options, FeedExpressLoadListener listener) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onError(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
            }
            return;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                service.loadFeedExpressAd(options, listener);
            } else {
                listener.onError(unsupportedSourceCode, unsupportedSourceMessage);
            }

        }
    }


    public void showSplashAd(final Activity context, final ViewGroup mSplashContainer, final SplashOptions options, final SplashAdListener listener) {
        // The container is required as well as the slot id, since the legacy show path renders
        // into it.
        if (options == null || TextUtils.isEmpty(options.slotId) || mSplashContainer == null) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
            }
            return;
        }

        // The request event is reported before the service lookup, so it is also sent when the
        // source proves unsupported.
        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuffix, null);
        AdService service = this.createAdService(appContext, options.source);
        if (service != null) {
            service.showSplashAdLegacy(context, mSplashContainer, options, listener);
        } else {
            listener.onAdFailed(unsupportedSourceCode, unsupportedSourceMessage);
        }

    }


    /**
     * Legacy variant that loads through loadInsertAdLegacy with an InsertAdListener and returns
     * whatever InsertAd the service gives back.
     */
    public InsertAd showInsertAd(Activity activity, InsertAdOptions options, InsertAdListener listener) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onAdFailed(AdErrorCodes.PARAM_ERROR_CODE, AdErrorCodes.PARAM_ERROR_MESSAGE);
            }
            return null;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                return service.loadInsertAdLegacy(activity, options, listener);
            } else {
                listener.onAdFailed(unsupportedSourceCode, unsupportedSourceMessage);
                return null;
            }
        }
    }

    /**
     * The first call for a slot id only creates and preloads its pool and returns null; ads come
     * from a later call. Bad options also give null.
     */
    public List<FeedAd> getFeedAds(final FeedAdOptions options, int minCount) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            return null;
        }
        FeedAdPool pool = feedAdPools.get(options.slotId);
        if (pool == null) {
            preloadFeedAds(options, minCount);
            return null;
        }
        // Polls options.imageCount ads; the callback lets the pool ask for count more, which
        // fetchFeedAdList appends to this same pool.
        List<FeedAd> list = pool.poll(options.imageCount, new AdPool.RefillCallback() {
            @Override
            public void onRefill(int count) {
                fetchFeedAdList(options, pool, count);
            }
        });
        return list;

    }

    /**
     * Creates the pool for this slot id only once; later calls reuse it, so the options and
     * minCount of the first call stay with that slot. checkValid runs on every call.
     */
    public void preloadFeedAds(FeedAdOptions options, int minCount) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            return;
        }
        FeedAdPool cache = feedAdPools.get(options.slotId);
        if (cache == null) {
            cache = new FeedAdPool(appContext, options, minCount);
            feedAdPools.put(options.slotId, cache);
        }

        cache.checkValid();
    }


    /**
     * Bad options give onError(-2002); otherwise the chosen service loads directly, without using
     * any pool.
     */
    public void requestFeedAds(FeedAdOptions options, final FeedAdLoadListener listener) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onError(-2002, "Options 参数错误");
            }
            return;
        } else {

            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                service.loadFeedAd(options, listener);
            } else {
                listener.onError(unsupportedSourceCode, unsupportedSourceMessage);
            }

        }
    }


    /**
     * Mirrors getFeedAds for feed-draw ads, but polls options.imageCount2.
     */
    public List<FeedDrawAd> getFeedDrawAds(final FeedDrawOptions options, int minCount) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            return null;
        }
        FeedDrawCachePool pool = feedDrawPools.get(options.slotId);
        if (pool == null) {
            preloadFeedDrawAds(options, minCount);
            return null;
        }
        List<FeedDrawAd> list = pool.poll(options.imageCount2, new AdPool.RefillCallback() {
            @Override
            public void onRefill(int count) {
                fetchFeedDrawAdList(options, pool, count);
            }
        });
        return list;

    }


    /**
     * Mirrors preloadFeedAds with feedDrawPools: the first call per slot id fixes the pool, and
     * every call runs checkValid.
     */
    public void preloadFeedDrawAds(FeedDrawOptions options, int minCount) {
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            return;
        }

        FeedDrawCachePool cache = feedDrawPools.get(options.slotId);
        if (cache == null) {
            cache = new FeedDrawCachePool(appContext, options, minCount);
            feedDrawPools.put(options.slotId, cache);
        }
        cache.checkValid();
    }

    /**
     * Refill path of a feed-draw pool: one request for count ads, appended to the pool when
     * non-empty.
     */
    private void fetchFeedDrawAdList(final FeedDrawOptions options, final FeedDrawCachePool pool, int count) {
        // As with feed ads, this changes the shared options, so later polls of this slot ask for
        // the refill count.
        options.imageCount2 = count;
        // One-element array, because the anonymous listener cannot assign a captured local; it
        // counts failures for this refill only.
        final int[] error_times = new int[1];
        fetchFeedDrawAds(options, new FeedDrawLoadListener<FeedDrawAd>() {
            @Override
            public void onError(int code, String message) {
                AppLogger.debugTagToAlt("AdPool", "模板详情页 onError code" + code + " 错误信息" + message);
                //失败的话马上重新获取，只重试一次
                if (error_times[0] < 1) {
                    // On the first failure a single retry is sent. Its successes go into the pool
                    // and its errors are ignored, so a refill makes at most two requests when the
                    // outer listener reports one error.
                    fetchFeedDrawAds(options, new FeedDrawLoadListener() {

                        @Override
                        public void onAdLoaded(List ads) {
                            if (ads != null && ads.size() > 0) {
                                pool.addItems(ads);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                }
                error_times[0]++;

            }

            @Override
            public void onAdLoaded(List<FeedDrawAd> ads) {
                if (ads != null && ads.size() > 0) {
                    pool.addItems(ads);
                    AppLogger.debugTagged("AdPool", "模板详情页：请求成功条数：" + ads.size());

                } else {
                    AppLogger.debugTagged("AdPool", "模板详情页：请求成功条数为空");
                }
            }
        });
    }

    /**
     * 请求 FeedDraw类型的广告
     */
    public void fetchFeedDrawAds(FeedDrawOptions options, FeedDrawLoadListener listener) {
        // Bad options give onError(2501); otherwise the request goes straight to the chosen
        // service.
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            if (listener != null) {
                listener.onError(2501, "Options 参数错误");
            }
            return;
        } else {
            AdService service = this.createAdService(appContext, options.source);
            if (service != null) {
                service.loadFeedDrawAd(options, listener);
            } else {
                listener.onError(unsupportedSourceCode, unsupportedSourceMessage);
            }

        }
    }


    /**
     * The config is kept only when its appId matches the current CSJ id; it is then held in memory
     * and stored as JSON under the prefix plus that id.
     */
    public void saveSwitchConfig(SwitchConfig config) {
        if (!TextUtils.equals(csjAppId, config.appId)) {
            return;
        }
        switchConfig = config;
        Gson gson = new Gson();
        CacheUtil.putStringToDefault(OUTSIDE_SWITCH_CONFIG_KEY_PREFIX + csjAppId, gson.toJson(config));
    }

    /**
     * Reads the cache only while nothing is held in memory; with no cached JSON it returns null
     * and tries again on the next call. The key uses the current csjAppId, so a config is found
     * only under the id it was saved with.
     */
    public SwitchConfig getSwitchConfig() {
        if (switchConfig == null) {
            Gson gson = new Gson();
            String cache = CacheUtil.getStringValue(OUTSIDE_SWITCH_CONFIG_KEY_PREFIX + csjAppId);
            if (!TextUtils.isEmpty(cache)) {
                switchConfig = gson.fromJson(cache, SwitchConfig.class);
            }

        }
        return switchConfig;
    }


    /**
     * Error code and message given to any listener whose source has no service in createAdService.
     */
    private final int unsupportedSourceCode = -8892;
    private final String unsupportedSourceMessage = "不支持的广告源";

    /**
     * 是否输出调试日志
     */
    public void setDebugMode(boolean value) {
        // Writes a static flag, so it affects every user of SdkConfig2, not just this manager.
        SdkConfig2.debug = value;
    }

    /**
     * Private; instances come only from getInstance.
     */
    private AdManager(Context context) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        this.appContext = context;
        // The global context holder gets the same application context, which loadSplashAd and
        // loadRewardVideoAd use for toasts and events.
        AppContextHolder.init(context);
    }

    public boolean isCheckAdValidTimer() {
        return checkAdValidTimer;
    }

    public void setCheckAdValidTimer(boolean checkAdValidTimer) {
        this.checkAdValidTimer = checkAdValidTimer;
    }
}
