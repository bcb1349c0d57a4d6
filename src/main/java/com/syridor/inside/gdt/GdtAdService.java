/*
 * Adapts the GDT ad SDK to the shared AdService contract. Each load method asks the GdtSdkManager
 * singleton to start an SDK request, and wraps the SDK listener so its events reach three places:
 * the caller's load listener, a per-ad entity's interaction listener, and Umeng event reporting.
 * Reward and splash loads create their entity before the SDK answers, so callers attach show-time
 * listeners to that entity and the later asynchronous callbacks read them. Test-channel builds
 * also show toasts for loads, exposures and errors. Banner and insert loads do nothing, and draw
 * feeds fail at once.
 */
package com.syridor.inside.gdt;

import app.sysutil.ChannelHolder;
import app.sysutil.TimeDiffUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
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
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdLoadListener;
import com.syridor.inside.api.service.AdService;
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;
import com.syridor.inside.csj.entity.CsjFullScreenAd;
import com.syridor.inside.gdt.entity.GdtFeedExpressEntity;
import com.syridor.inside.gdt.entity.GdtNativeFeedEntity;
import com.syridor.inside.gdt.entity.GdtRewardEntity;
import com.syridor.inside.gdt.entity.GdtSplashEntity;
import com.syridor.inside.utils.AppLogger;
import com.syridor.inside.utils.UmengAdEventReporter;

import appcontext.AppContextHolder;
import aderror.AdErrorCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GdtAdService extends AdService {
    private static final String TAG = "GDTAdService";

    /**
     * Holds the first service built; once it exists, the arguments of later getInstance calls are
     * ignored.
     */
    private static GdtAdService instance;

    /**
     * Builds the instance from the application context on the first call that has a non-null
     * context, fixing appName and appId from that call. With a null context before any instance
     * exists, it returns null.
     */
    public static GdtAdService getInstance(@NotNull Context context, String appName, @NotNull String appId) {
        if (instance == null && context != null) {
            instance = new GdtAdService(context.getApplicationContext(), appName, appId);
        }
        return instance;
    }

    @Override
    public void loadBannerAd(BannerOptions options, BannerLoadListener callback) {
    }

    @Override
    public RewardAd loadRewardAd(Activity activity, RewardOptions options, RewardAdLoadListener callback) {
        // Missing options or an empty slot id returns null without calling the callback or
        // starting any SDK request.
        if (options == null || TextUtils.isEmpty(options.slotId)) {
            return null;
        }

        // The entity starts with no SDK ad and is filled by setRewardAd below. The listener
        // closures capture this same object, so callbacks fired after this method returns update
        // the instance the caller holds.
        final GdtRewardEntity rewardEntity = new GdtRewardEntity(null, 1, options.slotId);
        // Load start time, turned into elapsed seconds for the timed error report in onError.
        final long rewardLoadT = System.currentTimeMillis();
        // The SDK gets the activity's application context rather than the activity itself.
        // loadRewardVideo starts the load before returning, so the callbacks below can arrive any
        // time after this call.
        rewardEntity.setRewardAd(GdtSdkManager.getInstance(context, appName, appId)
                .loadRewardVideo(activity.getApplicationContext(), options.slotId,new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        // The SDK's ad-data callback is forwarded as onAdCached, and onVideoCached
                        // below as onAdLoaded. A caller waiting for onAdLoaded is therefore
                        // waiting for the video file.
                        if (callback != null) {
                            callback.onAdCached();
                        }
                        rewardEntity.setAdLoaded(true);

                        if (ChannelHolder.isTestChannel()) {
                            Toast.makeText(AppContextHolder.getContext(), "GDT 加载激励视频成功", Toast.LENGTH_LONG).show();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);
                    }

                    @Override
                    public void onVideoCached() {
                        if (callback != null) {
                            callback.onAdLoaded();
                        }
                        // Together with the adLoaded flag set in onADLoad, this records both load
                        // stages on the returned entity.
                        rewardEntity.setVideoCached(true);

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.cachedSuccessSuffix, null);
                    }

                    @Override
                    public void onADShow() {
                        // The caller sets the interaction callback on the returned entity after
                        // loading, so it can still be null when an event fires; every forwarding
                        // event checks it first.
                        if (rewardEntity != null && rewardEntity.getInteractionCallback() != null) {
                            rewardEntity.getInteractionCallback().onAdShow();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.showSuffix, null);

                        if (ChannelHolder.isTestChannel()) {
                            Toast.makeText(AppContextHolder.getContext(), "GDT 加载激励视频曝光", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onADExpose() {

                    }

                    // A reward grant is forwarded as onRewardVerify. The SDK's map of reward
                    // details is dropped, and no Umeng event is sent for it.
                    @Override
                    public void onReward(Map<String, Object> map) {
                        if (rewardEntity != null && rewardEntity.getInteractionCallback() != null) {
                            rewardEntity.getInteractionCallback().onRewardVerify();
                        }
                    }

                    // A click is forwarded as onAdVideoBarClick and reported with the click
                    // suffix.
                    @Override
                    public void onADClick() {
                        if (rewardEntity != null && rewardEntity.getInteractionCallback() != null) {
                            rewardEntity.getInteractionCallback().onAdVideoBarClick();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.adClickSuffix, null);
                    }

                    @Override
                    public void onVideoComplete() {
                        if (rewardEntity != null && rewardEntity.getInteractionCallback() != null) {
                            rewardEntity.getInteractionCallback().onVideoComplete();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.videoCompleteSuffix, null);
                    }

                    // A close is forwarded even if onVideoComplete never fired, so callers cannot
                    // treat a close as a finished view.
                    @Override
                    public void onADClose() {
                        if (rewardEntity != null && rewardEntity.getInteractionCallback() != null) {
                            rewardEntity.getInteractionCallback().onAdClose();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.closeSuffix, null);
                    }

                    @Override
                    public void onError(AdError adError) {
                        // The defaults cover a null AdError. A non-null one supplies its code, but
                        // supplies its message only when that is non-empty. For example, code 42
                        // with an empty message reaches the callback as 42 with the default
                        // message.
                        int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                        String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                        if (adError != null) {
                            errorCode = adError.getErrorCode();
                            if (!TextUtils.isEmpty(adError.getErrorMsg())) {
                                errorMessage = adError.getErrorMsg();
                            }
                        }
                        if (callback != null) {
                            callback.onAdLoadFailed(errorCode, errorMessage);
                        }
                        // After the optional toast, the timed error report receives the SDK's raw
                        // message even when it is empty, unlike the cleaned errorMessage given to
                        // the callback, plus the seconds since rewardLoadT.
                        if (ChannelHolder.isTestChannel()) {
                            Toast.makeText(AppContextHolder.getContext(), "GDT 加载激励视频失败:code=" + errorCode + "  msg=" + errorMessage, Toast.LENGTH_LONG).show();
                        }

                        // Umeng打点
                        UmengAdEventReporter.reportTimedErrorForOption(AppContextHolder.getContext(), appId, options,
                                adError != null ? adError.getErrorCode() : errorCode,
                                adError != null ? adError.getErrorMsg() : errorMessage
                                , TimeDiffUtils.secondsBetween(rewardLoadT, System.currentTimeMillis()));
                    }
                }));
        // Returned before the SDK answers; readiness shows up later through the callback and the
        // entity's flags.
        return rewardEntity;
    }


    @Override
    public void loadSplashAd(Activity activity, SplashOptions options, SplashAdLoadListener callback) {
        // The listener below closes over this entity now, and setAdData at the end of the method
        // fills the same object. The entity handed to onAdCached is therefore the one holding the
        // SplashAD.
        final GdtSplashEntity splashEntity = new GdtSplashEntity(null, options.source, options.slotId, options.minutesOfValidity);
        splashEntity.appKey = options.umengKeyPrefix;
        // Show-time events go to the listener the caller sets on the entity, while load outcomes
        // go to the load callback.
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADPresent() {
            }


            // Clicks are forwarded only if a listener has been set on the entity, but the Umeng
            // click event is always reported.
            @Override
            public void onADClicked() {
                if (splashEntity.getListener() != null) {
                    splashEntity.getListener().onAdClick();
                }


                // Umeng打点
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.adClickSuffix, null);
            }

            @Override
            public void onADTick(long l) {
            }

            // Dismissal reaches the entity listener as onAdTimeout and Umeng as the time-over
            // event.
            @Override
            public void onADDismissed() {
                if (splashEntity.getListener() != null) {
                    splashEntity.getListener().onAdTimeout();
                }
                // Umeng打点
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.timeOverSuffix, null);
            }

            @Override
            public void onNoAD(AdError adError) {
                // With a null callback the load outcome is dropped, and this path sends no Umeng
                // failure report.
                if (callback != null) {
                    if (adError != null) {
                        if (adError.getErrorCode() == 3002) {
                            // 错误码 3002 按加载完成回调
                            callback.onAdLoaded();
                        } else {
                            callback.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    } else {
                        callback.onAdLoadFailed(AdErrorCodes.DEFAULT_ERROR_CODE, AdErrorCodes.DEFAULT_ERROR_MESSAGE);
                    }
                }
            }

            // onAdCached receives the entity, giving the caller the object to show and attach
            // listeners to. The expiry timestamp is not stored.
            @Override
            public void onADLoaded(long expireTimestamp) {
                if (callback != null) {
                    callback.onAdCached(splashEntity);
                }
            }

            // Exposure, not onADPresent, is the point reported as shown, both to the entity
            // listener and to Umeng.
            @Override
            public void onADExposure() {
                if (splashEntity.getListener() != null) {
                    splashEntity.getListener().onAdShow();
                }
                // Umeng打点
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.showSuffix, null);

                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(AppContextHolder.getContext(), "GDT 开屏 show:" + options.slotId, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // createSplashAd only fetches. When the manager's context or the slot id is missing it
        // returns null, leaving the entity with null ad data and no callback ever fired.
        SplashAD ad = GdtSdkManager.getInstance(context, appName, appId).createSplashAd(activity, options,listener);
        splashEntity.setAdData(ad);
    }

    @Deprecated
    @Override
    public void showSplashAdLegacy(Activity activity, ViewGroup container, @NotNull SplashOptions options, @NotNull SplashAdListener callback) {
        // In this older path the SDK fetches and shows straight into the container, and events go
        // directly to the caller's SplashAdListener with no entity and no Umeng reporting.
        GdtSdkManager.getInstance(context, appName, appId).showSplashAd(activity, container, options, new SplashADListener() {
            @Override
            public void onADPresent() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (callback != null) {
                    callback.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onADDismissed() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (callback != null) {
                    if (adError != null) {
                        callback.onAdFailed(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        callback.onAdFailed(-1000, "广点通未返回错误信息");
                    }
                }
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                if (callback != null) {
                    callback.onAdSkip();
                }
            }

            @Override
            public void onADExposure() {

            }
        });
    }

    @Override
    public void loadFeedExpressAd(FeedExpressOptions options, FeedExpressLoadListener callback) {
        // Start time for the timed error report in onNoAD.
        final long feedLoadT = System.currentTimeMillis();
        GdtSdkManager.getInstance(context, appName, appId).loadExpressAd(options, new NativeExpressAD2.AdLoadListener() {
            @Override
            public void onLoadSuccess(List<NativeExpressADData2> list) {
                // A null or empty SDK list is forwarded to onAdLoaded as a null list rather than
                // as an error, and the Umeng request-success event is still sent.
                if (callback != null) {
                    List<FeedExpressAd> adList = null;
                    if (list != null && list.size() > 0) {
                        adList = new ArrayList<>();
                        for (NativeExpressADData2 adData : list) {
                            // Each SDK item is wrapped with this request's slot id, so every
                            // entity from one load shares it.
                            adList.add(new GdtFeedExpressEntity(adData, options.slotId));
                        }
                        AppLogger.debugTagToAlt("kkk", "loadFeedExpressAd onLoadSuccess size: " + list.size());
                    }
                    callback.onAdLoaded(adList);
                }

                // Umeng打点
                UmengAdEventReporter.reportEvent(context, options.umengKeyPrefix, UmengAdEventReporter.requestSuccessSuffix, null);

                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "CSJ 加载信息流成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Uses the same error normalisation as the reward path: defaults for a null
                // AdError, and the SDK message only when it is non-empty.
                int errorCode = AdErrorCodes.DEFAULT_ERROR_CODE;
                String errorMessage = AdErrorCodes.DEFAULT_ERROR_MESSAGE;
                if (adError != null) {
                    errorCode = adError.getErrorCode();
                    if (!TextUtils.isEmpty(adError.getErrorMsg())) {
                        errorMessage = adError.getErrorMsg();
                    }
                }
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }


                if (ChannelHolder.isTestChannel()) {
                    Toast.makeText(context, "GDT 加载信息流广告错误，errorCode:" + errorCode + ", errorMessage:" + errorMessage, Toast.LENGTH_LONG).show();
                }

                // Umeng打点
                UmengAdEventReporter.reportTimedErrorForOption(AppContextHolder.getContext(), appId, options,
                        adError != null ? adError.getErrorCode() : errorCode,
                        adError != null ? adError.getErrorMsg() : errorMessage
                        , TimeDiffUtils.secondsBetween(feedLoadT, System.currentTimeMillis()));
            }
        });
    }

    private GdtAdService(@NotNull Context context, String appName, @NotNull String appId) {
        super(context, appName, appId);
    }

    /**
     * Draw feeds always fail here with -2502, without touching the SDK.
     */
    @Override
    public void loadFeedDrawAd(FeedDrawOptions options, FeedDrawLoadListener callback) {
        if (callback != null) {
            callback.onError(-2502, "广点通不支持此类广告");
        }
    }

    @Override
    public void loadFeedAd(FeedAdOptions options, FeedAdLoadListener listener) {
        // Unlike express feeds, this path produces no Umeng events and no test toasts, and a null
        // AdError reports -2004.
        GdtSdkManager.getInstance(context, appName, appId).loadUnifiedAd(options,new NativeADUnifiedListener() {
            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                if (listener != null) {
                    if (adError != null) {
                        listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        listener.onError(-2004, "广点通为返回errorMessage");
                    }
                }
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // An empty result is a failure here (-2003), whereas loadFeedExpressAd passes null
                // to onAdLoaded. With a null listener, the wrapped ads are built and then dropped.
                if (list != null && !list.isEmpty()) {
                    List<FeedAd> feedAds = new ArrayList<>();
                    for (NativeUnifiedADData adData : list) {
                        feedAds.add(new GdtNativeFeedEntity(adData, options.slotId));
                    }
                    if (listener != null) {
                        listener.onAdLoaded(feedAds);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-2003, "广点通 onADLoaded list 为空");
                    }
                }
            }
        });
    }

    /**
     * Insert, interstitial and legacy insert loads return null without calling their listeners or
     * the SDK.
     */
    @Override
    public InsertAd loadInsertAd(Activity activity, InsertAdOptions options, InsertAdLoadListener callback) {
        return null;
    }

    @Override
    public InsertAd loadInterstitialAd(Activity activity, InsertAdOptions options, InsertAdListener callback) {
        return null;
    }

    @Override
    public CsjFullScreenAd loadInsertAdLegacy(Activity activity, InsertAdOptions options, InsertAdListener listener) {
        return null;
    }

    @Override
    public void init() {
        // GdtSdkManager.getInstance already runs init, so this call repeats it. The manager's flag
        // makes the repeat skip SDK initialisation after a success.
        GdtSdkManager.getInstance(context, appName, appId).init();
    }
}
