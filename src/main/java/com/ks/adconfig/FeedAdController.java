/*
 * Shows a rendered express feed ad inside a container supplied by the caller, and refreshes it on
 * a timer. showFeed resolves load options from the cloud config for the given slot type,
 * loadFeedAd requests an ad, and showFeedAd attaches listeners and renders it. The rendered view
 * reaches the container through onSizeChanged. Each impression schedules a reload ten seconds
 * later until the show counter reaches MAX_ROUNDS. release resets the counter and drops the timer
 * and the ad.
 */
package com.ks.adconfig;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.utils.ScreenUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.api.feedExpress.FeedExpressLoadListener;
import com.syridor.inside.api.options.FeedExpressOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeedAdController {
    private static final String LOG_TAG = "FeedAd";
    /**
     * With 3, the first and second impressions each schedule a reload and the third does not.
     */
    private static final int MAX_ROUNDS = 3;

    /**
     * Static, so every controller shares it. It is set to true from the dislike callback's
     * onError, and release does not reset it.
     */
    public static boolean feedSelected;

    /**
     * Counts onAdShown calls across reloads. Only release sets it back to zero.
     */
    private int showCount;
    private Disposable timerDisposable;
    /**
     * Built by prepareOptions. It keeps its previous value when a later prepareOptions call finds
     * no usable config, so showFeed may reuse earlier options.
     */
    private FeedExpressOptions feedOptions;
    private FeedExpressAd feedAd;

    /**
     * The loaded ad is shown from the load callback, so this method returns before anything
     * appears.
     */
    private void loadFeedAd(FragmentActivity activity, ViewGroup container) {
        // Timer reloads can fire after the activity has gone, so this guard also covers them.
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }
        FeedExpressLoadListener listener = new FeedExpressLoadListener() {
            @Override
            public void onAdLoaded(List<FeedExpressAd> list) {
                VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告加载成功");
                if (list != null && list.size() > 0) {
                    // Only the first ad of the list is kept. The previous ad is destroyed before
                    // its field is overwritten.
                    if (feedAd != null) {
                        feedAd.destroy();
                    }
                    feedAd = list.get(0);
                    showFeedAd(activity, container);
                }
            }

            @Override
            public void onError(int i, String s) {
                VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告onError-code:" + i + "--msg:" + s);
            }

        };
        AdManager.getInstance(activity).loadFeedExpressAd(feedOptions, listener);
    }

    private void showFeedAd(FragmentActivity activity, ViewGroup container) {
        if (feedAd != null) {
            feedAd.setInteractionListener(new FeedExpressAd.ExpressInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告onAdClicked");
                }

                @Override
                public void onAdShown(View view, int i) {
                    // The counter is incremented before the check. With MAX_ROUNDS at 3, the
                    // values 1 and 2 schedule a reload and 3 stops the refresh.
                    showCount++;
                    VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告onAdShow，第" + showCount + "轮");
                    if (showCount >= MAX_ROUNDS) {
                        // 达到最大轮数后不再刷新
                        return;
                    }
                    // Reloads after ten seconds, delivered on the main thread. The new ad replaces
                    // the old one through loadFeedAd's callback.
                    timerDisposable = Observable.timer(10, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::reloadFeed, Throwable::printStackTrace);
                }

                @Override
                public void onAdError(View view, String msg, int code) {
                    VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告展示失败");
                }

                private void reloadFeed(Long aLong) throws Exception {
                    loadFeedAd(activity, container);
                }

                @Override
                public void onSizeChanged(View view, float v, float v1) {
                    VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：大图广告展示成功");
                    // The rendered view arrives here rather than from render(). It replaces
                    // whatever the container held, including the previous round's ad.
                    if (container != null) {
                        container.removeAllViews();
                        container.addView(view);
                    }
                }
            });

            feedAd.setDislikeCallback(activity, new FeedExpressAd.ExpressAdListener() {
                @Override
                public void onAdClick() {
                    VideoLogger.infoTagged(LOG_TAG, "onShow");
                }

                @Override
                public void onAdDismiss() {
                    VideoLogger.infoTagged(LOG_TAG, "onRefuse");
                }

                @Override
                public void onAdShow() {
                    VideoLogger.infoTagged(LOG_TAG, "onCancel");
                }

                @Override
                public void onError(int code, String msg, boolean permission) {
                    VideoLogger.infoTagged(LOG_TAG, "onSelected");
                    // Sets the shared static flag and destroys the current ad. A thrown exception
                    // is caught and printed, so the callback still returns normally.
                    feedSelected = true;
                    try {
                        feedAd.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The listeners are attached before render so that the size-change and impression
            // callbacks reach them.
            feedAd.render();
        }
    }

    /**
     * Resetting the counter lets a later showFeed start a fresh run of up to MAX_ROUNDS
     * impressions.
     */
    public void release() {
        showCount = 0;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }

    /**
     * Maps type 0, 1 and 2 to the preMake, making and cartoonMaking configs. Any other type, a
     * null config, a switched-off config, a source of zero or less, or an empty adverId leaves
     * feedOptions unchanged.
     */
    public void prepareOptions(int type) {
        AdsCloudConfig cloudConfig = AdConfigManager.getInstance().getCloudConfig();
        if (cloudConfig == null) {
            return;
        }
        AdsFeedConfig adsFeedConfig = cloudConfig.feed;
        if (adsFeedConfig == null) {
            return;
        }
        AdCloudConfig adCloudConfig = null;
        if (type == 0) {
            adCloudConfig = adsFeedConfig.preMake;
        } else if (type == 1) {
            adCloudConfig = adsFeedConfig.making;
        } else if (type == 2) {
            adCloudConfig = adsFeedConfig.cartoonMaking;
        }
        if (adCloudConfig != null && adCloudConfig.isSwitchOn()) {
            if (adCloudConfig.source > 0 && !TextUtils.isEmpty(adCloudConfig.adverId)) {
                feedOptions = new FeedExpressOptions(adCloudConfig.source, adCloudConfig.adverId, 3,
                        ScreenUtils.getScreenWidth(),
                        0);
            }
        }
    }

    /**
     * Returns quietly for a dead activity or a null container. It logs and returns when no options
     * exist after prepareOptions.
     */
    public void showFeed(FragmentActivity activity, ViewGroup container, int type) {
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }
        if (container == null) {
            return;
        }
        prepareOptions(type);
        if (feedOptions == null) {
            VideoLogger.logObjectTagged(LOG_TAG, "融脸制作：请求广告源为空");
            return;
        }
        loadFeedAd(activity, container);
    }
}
