/*
 * Adapts KsAdSDK to the AdService interface, implementing only feed ads and banner ads; the
 * splash, draw, express, insert and reward loaders are empty or return null. Each load goes
 * through KsSdkService.getInstance, which also makes sure the SDK is initialized. The SDK results
 * are wrapped in KsNativeAdEntity or KsBannerAd before they reach the caller's listener.
 * getInstance keeps one lazily created provider bound to the application context.
 */
package com.syridor.inside.ks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.syridor.inside.api.banner.BannerAd;
import com.syridor.inside.api.banner.BannerLoadListener;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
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
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;
import com.syridor.inside.ks.entity.KsBannerAd;
import com.syridor.inside.ks.entity.KsNativeAdEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KsAdProvider extends AdService {


    /**
     * Created on the first getInstance call with a non-null context; every later call returns it
     * whatever appName and appId are passed.
     */
    private static KsAdProvider sInstance;

    public static KsAdProvider getInstance(@NotNull Context context, String appName, @NotNull String appId) {
        if (sInstance == null) {
            // A null context leaves sInstance unset, so that call returns null and a later call
            // can still create the provider.
            if (context != null) {
                // The application context is stored so the long-lived provider does not hold on to
                // a passed Activity.
                sInstance = new KsAdProvider(context.getApplicationContext(), appName, appId);
            }
        }
        return sInstance;
    }

    public KsAdProvider(@NotNull Context context, @NotNull String appName, @NotNull String appId) {
        super(context, appName, appId);
    }

    @Override
    public void loadSplashAd(Activity activity, SplashOptions options, SplashAdLoadListener loadCallback) {

    }

    @Override
    @Deprecated
    public void showSplashAdLegacy(Activity activity, ViewGroup container, SplashOptions option, SplashAdListener callback) {

    }

    @Override
    public void loadFeedAd(FeedAdOptions options, FeedAdLoadListener listener) {
        // Every load fetches KsSdkService through getInstance, which calls init each time; init's
        // flag limits KsAdSDK.init to one run.
        KsSdkService.getInstance(context, appName, appId).loadNativeAd2(options, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                FeedAdLoadListener listener1 = listener;
                if (listener1 != null) {
                    listener1.onError(code, message);
                }
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> list) {
                if (listener != null) {
                    // feedAds stays null when the SDK gives a null or empty list, so onAdLoaded
                    // then receives null rather than an empty list. Three SDK ads give three
                    // entities, all sharing options.slotId.
                    List<FeedAd> feedAds = null;
                    if(list != null && list.size() > 0){
                        feedAds = new ArrayList<>();
                        for (KsNativeAd ksNativeAd : list) {
                            KsNativeAdEntity adEntity = new KsNativeAdEntity(ksNativeAd, options.slotId);
                            feedAds.add(adEntity);
                        }
                    }
                    listener.onAdLoaded(feedAds);
                }
            }
        });
    }

    @Override
    public void loadFeedDrawAd(FeedDrawOptions options, FeedDrawLoadListener listener) {

    }

    @Override
    public void loadFeedExpressAd(FeedExpressOptions options, FeedExpressLoadListener listener) {

    }

    /**
     * This loader and the two below return null, so callers must handle a null InsertAd from this
     * provider.
     */
    @Override
    public InsertAd loadInterstitialAd(Activity activity, InsertAdOptions options, InsertAdListener callback) {
        return null;
    }

    @Override
    public InsertAd loadInsertAd(Activity activity, InsertAdOptions options, InsertAdLoadListener loadCallback) {
        return null;
    }

    @Override
    public InsertAd loadInsertAdLegacy(Activity activity, InsertAdOptions options, InsertAdListener callback) {
        return null;
    }

    @Override
    public void loadBannerAd(BannerOptions options, BannerLoadListener callback) {
        // Null options return silently, and the callback is never invoked.
        if (options == null) {
           return;
        }
        KsSdkService.getInstance(context, appName, appId).loadConfigFeedAd2(options, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                BannerLoadListener loadListener = callback;
                if (loadListener != null) {
                    loadListener.onError(code, message);
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> list) {
                // A null or empty result fires no callback at all, neither onAdLoaded nor onError.
                // Otherwise only the first ad is wrapped; the request already asks for one.
                if (list != null && !list.isEmpty()) {
                    KsFeedAd ksFeedAd = list.get(0);
                    // The banner keeps options.source and options.slotId, so events can be traced
                    // back to the request.
                    KsBannerAd bannerAd = new KsBannerAd(ksFeedAd, options.source, options.slotId);
                    List<BannerAd> bannerAds = new ArrayList<>();
                    bannerAds.add(bannerAd);
                    BannerLoadListener loadListener = callback;
                    if (loadListener != null) {
                        loadListener.onAdLoaded(bannerAds);
                    }
                }
            }
        });
    }

    @Override
    public RewardAd loadRewardAd(Activity activity, RewardOptions options, RewardAdLoadListener callback) {
        return null;
    }

    @Override
    public void init() {
        // Forwards to KsSdkService; getInstance has already run init, so this call only repeats a
        // flag check after the first time.
        KsSdkService.getInstance(context, appName, appId).init();
    }
}
