/*
 * Abstract entry point that a platform implementation extends to load each kind of ad. Each load
 * method takes an options object and a listener, and the reward and interstitial loaders also
 * return the ad object. The service keeps the app id, app name and application context for those
 * loaders, and leaves init to subclasses. showFeedExpressAd is the one concrete flow: it loads
 * express feed ads through the subclass, renders the first one, and places its view in the
 * caller's container once the size is known.
 */
package com.syridor.inside.api.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syridor.inside.api.banner.BannerLoadListener;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedDraw.FeedDrawLoadListener;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.api.feedExpress.FeedExpressLoadListener;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdListener;
import com.syridor.inside.api.insertAd.InsertAdLoadListener;
import com.syridor.inside.api.options.BannerOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.api.options.FeedDrawOptions;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdLoadListener;
import com.syridor.inside.api.splash.SplashAdListener;
import com.syridor.inside.api.splash.SplashAdLoadListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 广告服务
 *
 */
public abstract class AdService {
    protected String appId;
    protected String appName;
    protected Context context;


    public AdService(@NotNull Context context, @NotNull String appName, @NotNull String appId) {
        // Keeps the application context rather than the one given, so an Activity passed here is
        // not held by the service. A null context is stored as null.
        this.context = (context != null) ? context.getApplicationContext() : context;
        this.appId = appId;
        this.appName = appName;
    }

    public void showFeedExpressAd(FeedExpressOptions options, ViewGroup container, String keyPrefix) {
        this.loadFeedExpressAd(options, new FeedExpressLoadListener() {
            @Override
            public void onAdLoaded(List<FeedExpressAd> ads) {
                // Only the first ad in the list is used. A null or empty list leaves the container
                // as it was.
                if (ads != null && ads.size() > 0) {
                    FeedExpressAd ad = ads.get(0);
                    ad.setInteractionListener(new FeedExpressAd.ExpressInteractionListener() {
                        @Override
                        public void onAdError(View view, String message, int code) {
                        }

                        @Override
                        public void onSizeChanged(View view, float width, float height) {
                            // The view is added when its size changes rather than on load, and it
                            // replaces whatever the container held. Exceptions from these view
                            // calls are printed, not rethrown.
                            try {
                                container.removeAllViews();
                                container.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShown(View view, int type) {
                        }
                    });
                    // The listener is attached before render, so a size callback raised by
                    // rendering is not missed.
                    ad.render();
                }
            }

            // Load errors are ignored, so the container stays unchanged.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    public abstract void loadSplashAd(Activity activity, SplashOptions options, SplashAdLoadListener listener);

    public abstract void loadBannerAd(BannerOptions options, BannerLoadListener listener);

    public abstract void loadFeedExpressAd(FeedExpressOptions options, FeedExpressLoadListener listener);


    public abstract RewardAd loadRewardAd(Activity activity, RewardOptions options, RewardAdLoadListener listener);

    @Deprecated
    public abstract InsertAd loadInterstitialAd(Activity activity, InsertAdOptions options, InsertAdListener listener);

    @Deprecated
    public abstract InsertAd loadInsertAdLegacy(Activity activity, InsertAdOptions options, InsertAdListener listener);

    public abstract InsertAd loadInsertAd(Activity activity, InsertAdOptions options, InsertAdLoadListener listener);


    @Deprecated
    public abstract void showSplashAdLegacy(Activity activity, ViewGroup container, SplashOptions options, SplashAdListener listener);


    public abstract void init();


    public abstract void loadFeedDrawAd(FeedDrawOptions options, FeedDrawLoadListener listener);

    public abstract void loadFeedAd(FeedAdOptions feedAdOptions, FeedAdLoadListener feedAdLoadListener);

}
