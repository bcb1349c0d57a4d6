/*
 * Wraps direct calls into the GDT SDK behind one lazily created singleton that GdtAdService
 * fetches for every request. getInstance runs init each time, and init calls the SDK's initWith
 * until one attempt succeeds, reporting each outcome to Umeng. The other methods each build an SDK
 * ad object from a slot id and options, attach the given listener, and start the request,
 * returning the SDK object when the caller needs it later.
 */
package com.syridor.inside.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.options.SplashOptions;
import com.syridor.inside.api.options.FeedExpressOptions;
import com.syridor.inside.api.service.AdServiceBase;
import com.syridor.inside.utils.UmengAdEventReporter;

import org.jetbrains.annotations.NotNull;

public class GdtSdkManager extends AdServiceBase {
    /**
     * volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile GdtSdkManager instance;

    /**
     * The arguments matter only on first creation. Every call then runs init, which skips SDK work
     * once initialisation has succeeded.
     */
    public static GdtSdkManager getInstance(@NotNull Context context, @NotNull String appName, @NotNull String appId) {
        if (instance == null && context != null) {

            synchronized (GdtSdkManager.class) {
                if (instance == null) {
                    instance = new GdtSdkManager(context.getApplicationContext(), appName, appId);
                }
            }
        }

        instance.init();
        return instance;
    }

    private GdtSdkManager(@NotNull Context context, @NotNull String appName, @NotNull String appId) {
        super(context, appName, appId);
    }

    public SplashAD createSplashAd(Context context, SplashOptions options, SplashADListener adListener) {
        // Only the manager's own context is checked; the SDK object is built from the context
        // argument, which GdtAdService passes as the activity.
        if (this.context == null || options == null || options.slotId == null) {

            return null;
        }

        SplashAD splashAD = new com.qq.e.ads.splash.SplashAD(context, options.slotId, adListener, 5000);

        // 只拉取广告，展示由调用方控制
        splashAD.fetchAdOnly();

        return splashAD;
    }

    public void showSplashAd(Activity activity, ViewGroup container, SplashOptions options, SplashADListener splashADListener) {
        // Passes 0 where createSplashAd passes 5000 for the same constructor argument.
        // fetchAndShowIn loads and displays into the container in one step.
        SplashAD splashAD = new com.qq.e.ads.splash.SplashAD(activity, options.slotId, splashADListener, 0);
        splashAD.fetchAndShowIn(container);
    }

    public void loadUnifiedAd(FeedAdOptions options, NativeADUnifiedListener listener) {
        NativeUnifiedAD adManager = new NativeUnifiedAD(context, options.slotId, listener);
        adManager.setVideoPlayPolicy(1);
        adManager.setVideoADContainerRender(1);
        // options.imageCount is passed as the number of ads to request.
        adManager.loadData(options.imageCount);
    }

    public ExpressRewardVideoAD loadExpressRewardVideo(Activity activity, String slotId, ExpressRewardVideoAdListener rewardVideoADListener) {
        ExpressRewardVideoAD rewardVideoAD = new ExpressRewardVideoAD(activity, slotId, rewardVideoADListener);
        rewardVideoAD.loadAD();
        return rewardVideoAD;
    }


    //for rewardad
    public RewardVideoAD loadRewardVideo(Context context, String slotId, RewardVideoADListener rewardVideoADListener) {
        RewardVideoAD rewardVideoAD = new RewardVideoAD(context, slotId, rewardVideoADListener);
        rewardVideoAD.loadAD();
        return rewardVideoAD;
    }

    //for Feedad
    public void loadExpressAd(FeedExpressOptions options, NativeExpressAD2.AdLoadListener adLoadListener) {
        NativeExpressAD2 mAdManager = new NativeExpressAD2(context, options.slotId, adLoadListener);

        // Width and height come from options. Videos autoplay muted in the feed and play with
        // sound on the detail page, with both duration limits set to 0.
        mAdManager.setAdSize(options.width, options.height);

        VideoOption2.Builder videoBuilder = new VideoOption2.Builder();
        videoBuilder.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                .setAutoPlayMuted(true)
                .setDetailPageMuted(false)
                .setMaxVideoDuration(0)
                .setMinVideoDuration(0);

        mAdManager.setVideoOption2(videoBuilder.build());
        mAdManager.loadAd(options.imageCount);
    }


    @Override
    protected void init() {
        // paused starts false. A successful initWith sets it true so later calls skip SDK
        // initialisation, and a failure leaves it false so the next getInstance retries.
        if (!paused) {
            boolean initResult = GDTADManager.getInstance().initWith(context, appId);
            if (initResult) {
                // Umeng打点
                UmengAdEventReporter.reportEvent(context, "adsdk_init_gdt", "_success", null);
                paused = true;
            } else {
                // Umeng打点
                UmengAdEventReporter.reportEvent(context, "adsdk_init_gdt", "_fail", null);
                paused = false;
            }
        }
    }
}
