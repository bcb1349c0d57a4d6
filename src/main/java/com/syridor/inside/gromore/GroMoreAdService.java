/*
 * Adapts the GroMore mediation SDK to the app's AdService contract. Each load method builds a
 * wrapper ad object (full-screen, splash, reward or feed), hands a GroMore load callback to
 * GromoreSdk, and keeps the SDK's returned ad data in the wrapper, so the caller gets the wrapper
 * at once while results arrive later through its listener. Failure callbacks turn a possibly null
 * AdError into a code and message with defaults, and retryInit may re-initialise the SDK with a
 * backup app id, rate-limited by lastRetryTime. Outcomes are reported through UmengAdEventReporter
 * and, on the test channel, shown as toasts.
 */
package com.syridor.inside.gromore;

import appcontext.AppContextHolder;
import aderror.AdErrorCodes;
import app.sysutil.ChannelHolder;
import app.sysutil.TimeDiffUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.syridor.inside.R;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.banner.BannerLoadListener;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedDraw.FeedDrawLoadListener;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.api.feedExpress.FeedExpressLoadListener;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdCallback;
import com.syridor.inside.api.insertAd.InsertAdListener;
import com.syridor.inside.api.insertAd.InsertAdLoadListener;
import com.syridor.inside.api.options.BannerOptions;
import com.syridor.inside.api.options.FeedDrawOptions;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.reward.RewardAdLoadListener;
import com.syridor.inside.api.service.AdService;
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;
import com.syridor.inside.gromore.entity.GromoreFeedExpressAd;
import com.syridor.inside.gromore.entity.GromoreFullScreenAd;
import com.syridor.inside.gromore.entity.GromoreRewardAd;
import com.syridor.inside.gromore.entity.GromoreSplashAd;
import com.syridor.inside.utils.UmengAdEventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * GroMore 聚合广告的 {@link AdService} 实现类。
 */
public class GroMoreAdService extends AdService {

    private String logTag = "GroMoreAdService";
    //广告初始化失败重试
    private long lastRetryTime = 0;

    /**
     * Private so that instances come only from getInstance.
     */
    private GroMoreAdService(Context context, String appName, String appId) {
        super(context, appName, appId);
    }

    /**
     * Shared singleton slot; it stays null until getInstance is called with a non-null context.
     */
    private static GroMoreAdService instance = null;

    /**
     * On the first successful call, wraps the application context rather than the passed one, so
     * the service does not keep an Activity alive. Later calls ignore all three arguments and
     * return the first instance. If the context is null while nothing is cached, null is returned
     * and nothing is stored, so a later call can still create the instance.
     */
    public static GroMoreAdService getInstance(Context context, String appName, String appId) {
        if (instance == null) {
            if (context != null) {
                instance = new GroMoreAdService(context.getApplicationContext(), appName, appId);
            }
        }
        return instance;
    }

    /**
     * 错误码为1时切换到备用 id 重新初始化
     * @param errorCode 错误码
     */
    private void retryInit(int errorCode) {
        if (errorCode == 1) {     //错误码是1
            //距上次重试超过5分钟才重新初始化
            if ((System.currentTimeMillis() - lastRetryTime) > 300000L) {
                // Both AdManager's groMoreAppId and this service's appId switch to the backup id.
                // Later GromoreSdk.getInstance calls and the error reports in this class then pass
                // that id.
                AdManager.getInstance(context).groMoreAppId = context.getString(R.string.gromoreIdBak);
                this.appId = context.getString(R.string.gromoreIdBak);
                // Runs after appId is reassigned, so init receives the backup id rather than the
                // one the service was built with.
                GromoreSdk.getInstance(context, appName, appId).init();
                // The timestamp is set only when a retry actually runs. Because lastRetryTime
                // starts at 0, the first code-1 error retries immediately. A second one 4 minutes
                // later is ignored, and one 6 minutes after the first retries again.
                lastRetryTime = System.currentTimeMillis();
                UmengAdEventReporter.reportEvent(context, "adsdk_init_gromore", "_retry", null);
            }
        }
    }

    /**
     * Returns the wrapper synchronously, with adData taken from the SDK call's return value; the
     * callback fires later. The listener gets onAdReady when the ad loads and onAdLoaded when its
     * video is cached. Either event marks the wrapper cached.
     */
    @Override
    public InsertAd loadInsertAd(Activity activity, InsertAdOptions options, InsertAdLoadListener listener) {
        // Created before the request so the anonymous callback can capture it and hand this same
        // object to the listener.
        GromoreFullScreenAd fullScreenAd = new GromoreFullScreenAd(options.slotId);
        fullScreenAd.appKey = options.umengKeyPrefix;
        long startTime = System.currentTimeMillis();
        fullScreenAd.adData = GromoreSdk.getInstance(context, appName, appId).loadFullVideoAd(activity, options, new TTFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                // The defaults cover a null AdError. With a non-null error whose message is empty,
                // the code comes from the SDK but the default message is kept.
                int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                if (adError != null) {
                    errorCode = adError.code;
                    if (!TextUtils.isEmpty(adError.message)) {
                        errorMessage = adError.message;
                    }
                    // Only a non-null AdError can trigger a retry. The default code is never
                    // passed to retryInit.
                    retryInit(errorCode);
                }
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "Gromore 加载新插屏广告错误，errorCode:" + errorCode +
                                    ", errorMessage:" + errorMessage,
                            Toast.LENGTH_LONG).show();
                }
                if (listener != null) {
                    listener.onAdLoadFailed(errorCode, errorMessage);
                }
                // The elapsed seconds are measured from startTime, captured just before the
                // request was issued.
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onFullVideoAdLoad() {
                if (listener != null) {
                    listener.onAdReady(fullScreenAd);
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "GroMore 加载插屏成功", Toast.LENGTH_SHORT).show();
                }
                // Set already on load, not only on the later cache event, so the wrapper counts as
                // cached before its video is stored.
                fullScreenAd.cached = true;
            }

            @Override
            public void onFullVideoCached() {
                if (listener != null) {
                    listener.onAdLoaded(fullScreenAd);
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "GroMore 缓存新插屏成功", Toast.LENGTH_SHORT).show();
                }
                fullScreenAd.cached = true;
            }
        });
        return fullScreenAd;
    }

    /**
     * Builds on loadInsertAd and maps its events onto the older InsertAdListener as written. Ready
     * goes to onAdOpened, cached to onAdDismissed followed by an immediate show, and failure to
     * onAdFailed. It also reports the request and cache events itself.
     */
    @Override
    @Deprecated
    public InsertAd loadInsertAdLegacy(Activity activity, InsertAdOptions options, InsertAdListener listener) {
        long startTime = System.currentTimeMillis();
        InsertAd insertAd = loadInsertAd(activity, options, new InsertAdLoadListener() {
            @Override
            public void onAdReady(InsertAd ad) {
                if (listener != null) {
                    listener.onAdOpened();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
            }

            @Override
            public void onAdLoaded(InsertAd ad) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
                // The ad is shown as soon as it is cached, in the same activity that requested it,
                // so callers of this method do not call show themselves.
                if (ad != null) {
                    ad.show(activity);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onAdFailed(errorCode, errorMessage);
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }
        });
        // The show-time callback is attached right after the request starts. Video complete is
        // mapped to onAdLoaded and skip to onVideoError. loadInsertAd always returns a new
        // wrapper, so insertAd is non-null here.
        insertAd.setListener(new InsertAdCallback() {
            @Override
            public void onAdVideoComplete() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdSkip() {
                if (listener != null) {
                    listener.onVideoError();
                }
            }
        });
        if (options != null) {
            insertAd.appKey = options.umengKeyPrefix;
        }
        return insertAd;
    }

    /**
     * Same event mapping as loadInsertAdLegacy, except that a cached ad is not shown
     * automatically. Failures also go through retryInit and a test toast. Every show-time event
     * (video complete, click, close, show, skip) is reported with its own suffix.
     */
    @Override
    @Deprecated
    public InsertAd loadInterstitialAd(Activity activity, InsertAdOptions options, InsertAdListener listener) {
        long startTime = System.currentTimeMillis();
        InsertAd insertAd = loadInsertAd(activity, options, new InsertAdLoadListener() {
            @Override
            public void onAdReady(InsertAd ad) {
                if (listener != null) {
                    listener.onAdOpened();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
            }

            @Override
            public void onAdLoaded(InsertAd ad) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                // loadInsertAd has already called retryInit for a non-null AdError. A second call
                // with code 1 does nothing, because lastRetryTime was just set or the five-minute
                // gap had not yet passed.
                retryInit(errorCode);
                if (ChannelHolder.isTestChannel()) {
                    // Uses the activity for the toast, while the inner failure path uses the
                    // service's application context.
                    Toast.makeText(activity, "Gromore 加载插屏错误，errorCode:" + errorCode + ", errorMessage:" + errorMessage, Toast.LENGTH_LONG).show();
                }
                if (listener != null) {
                    listener.onAdFailed(errorCode, errorMessage);
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }
        });
        if (insertAd != null) {
            insertAd.setListener(new InsertAdCallback() {
                @Override
                public void onAdVideoComplete() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.videoCompleteSuffix, null);
                }

                @Override
                public void onAdClick() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                    UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.adClickSuffix, null);
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.closeSuffix, null);
                }

                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                    UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.showSuffix, null);
                }

                @Override
                public void onAdSkip() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                    UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.skipSuffix, null);
                }
            });
        }
        return insertAd;
    }

    /**
     * The wrapper starts with null ad data, and setAdData stores what the SDK returns. Timeout is
     * forwarded as listener.onAdLoaded, success as onAdCached with the wrapper, and failure as
     * onAdLoadFailed. No events are reported and no toast is shown in this method.
     * minutesOfValidity is passed to the wrapper.
     */
    @Override
    public void loadSplashAd(Activity activity, SplashOptions options, SplashAdLoadListener listener) {
        GromoreSplashAd splashAd = new GromoreSplashAd(null,
                options.source, options.slotId, options.minutesOfValidity);
        splashAd.appKey = options.umengKeyPrefix;
        splashAd.setAdData(GromoreSdk.getInstance(context, appName, appId).loadSplashAd(activity, options, new TTSplashAdLoadCallback() {
            @Override
            public void onAdLoadTimeout() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            // Same conversion as the other failure paths: defaults for a null AdError, and the SDK
            // message only when it is non-empty.
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                if (adError != null) {
                    errorCode = adError.code;
                    if (!TextUtils.isEmpty(adError.message)) {
                        errorMessage = adError.message;
                    }
                    retryInit(errorCode);
                }
                if (listener != null) {
                    listener.onAdLoadFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onSplashAdLoadSuccess() {
                if (listener != null) {
                    listener.onAdCached(splashAd);
                }

            }
        }));
    }

    @Override
    @Deprecated
    public void showSplashAdLegacy(Activity activity, ViewGroup container, SplashOptions options, SplashAdListener listener) {
    }

    /**
     * The activity is read from the weak reference at once, so it is strongly held during the
     * request call itself. The pending failure callback holds only the weak reference. Load sets
     * adLoaded and calls onAdCached. Caching sets both adLoaded and videoCached and calls
     * onAdLoaded.
     */
    @Override
    public GromoreRewardAd loadRewardAd(Activity activity, RewardOptions options, RewardAdLoadListener listener) {
        GromoreRewardAd ttRewardAd = new GromoreRewardAd(null,
                options.source, options.slotId);
        WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
        long startTime = System.currentTimeMillis();
        ttRewardAd.setRewardAd(GromoreSdk.getInstance(context, appName, appId).loadRewardAd(mWeakActivity.get(), options.slotId, new TTRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                if (adError != null) {
                    errorCode = adError.code;
                    if (!TextUtils.isEmpty(adError.message)) {
                        errorMessage = adError.message;
                    }
                    retryInit(errorCode);
                }
                // A failure reaches the listener only while the activity has not been
                // garbage-collected. The report and the test toast below run in either case.
                if (mWeakActivity != null && mWeakActivity.get() != null) {
                    if (listener != null) {
                        listener.onAdLoadFailed(errorCode, errorMessage);
                    }
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(System.currentTimeMillis(), startTime));
                if (ChannelHolder.isTestChannel()) {
                    // Toasts here use AppContextHolder's context instead of the service's stored
                    // context.
                    Toast.makeText(AppContextHolder.getContext(), "gromore 加载激励视频失败:" +
                            "code=" + errorCode + "  msg=" + errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                // Set before the listener runs, so a listener that checks the wrapper's loaded
                // state at this point already sees true.
                ttRewardAd.setAdLoaded(true);
                if (listener != null) {
                    listener.onAdCached();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(AppContextHolder.getContext(), "gromore 加载激励视频成功", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRewardVideoCached() {
                // Sets adLoaded again because the cache event can be the first one a caller
                // observes. Both flags are then true before onAdLoaded runs.
                ttRewardAd.setAdLoaded(true);
                ttRewardAd.setVideoCached(true);
                if (listener != null) {
                    listener.onAdLoaded();
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
            }
        }));
        // Assigned after the request starts. None of the callbacks above read it; they use
        // options.umengKeyPrefix directly.
        ttRewardAd.appKey = options.umengKeyPrefix;
        return ttRewardAd;
    }

    @Override
    public void loadBannerAd(BannerOptions options, BannerLoadListener callback) {

    }

    @Override
    public void loadFeedExpressAd(FeedExpressOptions options, FeedExpressLoadListener callback) {
        // Missing options or a missing slotId is answered synchronously through onError, with no
        // SDK request and no event report.
        if (options == null || options.slotId == null) {
            callback.onError(AdErrorCodes.INVALID_PARAM_CODE, AdErrorCodes.INVALID_PARAM_MESSAGE);
            return;
        }
        long startTime = System.currentTimeMillis();
        // The SDK's return value is not kept. Feed ads reach the caller only through the
        // callback's onAdLoaded list.
        GromoreSdk.getInstance(context, appName, appId).loadNativeAd(options, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFial(AdError adError) {
                int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                if (adError != null) {
                    errorCode = adError.code;
                    if (!TextUtils.isEmpty(adError.message)) {
                        errorMessage = adError.message;
                    }
                    retryInit(errorCode);
                }
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "Gromore 加载信息流广告错误，errorCode:" + errorCode + ", errorMessage:" + errorMessage, Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
                UmengAdEventReporter.reportTimedErrorForOption(context, appId, options, errorCode, errorMessage, TimeDiffUtils.secondsBetween(startTime, System.currentTimeMillis()));
            }

            @Override
            public void onAdLoaded(List<com.bytedance.msdk.api.nativeAd.TTNativeAd> listAd) {
                if (callback != null) {
                    // A null or empty SDK list is passed on as null, not as an empty list. For
                    // example, three native ads become a list of three GromoreFeedExpressAd
                    // objects, each tagged with the request's slotId.
                    List<FeedExpressAd> nativeAdList = null;
                    if (listAd != null && listAd.size() > 0) {
                        nativeAdList = new ArrayList<>();
                        for (com.bytedance.msdk.api.nativeAd.TTNativeAd ttNativeAd : listAd) {
                            GromoreFeedExpressAd ad = new GromoreFeedExpressAd(ttNativeAd, options.slotId);
                            nativeAdList.add(ad);
                        }
                    }
                    callback.onAdLoaded(nativeAdList);
                }
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "GroMore 加载信息流成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void loadFeedAd(FeedAdOptions options, FeedAdLoadListener callback) {

    }

    @Override
    public void loadFeedDrawAd(FeedDrawOptions options, FeedDrawLoadListener callback) {

    }

    @Override
    public void init() {
        // Starts the SDK for the current appId. After a switch in retryInit, that is
        // the backup id.
        GromoreSdk.getInstance(context, appName, appId).init();
    }

}
