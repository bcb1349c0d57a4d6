/*
 * Owns the single process-wide KsAdSDK setup and sends load requests to its load manager, building
 * a KsScene from the numeric slot id in the given options. getInstance creates the instance with
 * double-checked locking and calls init on every call. init uses the inherited released flag so
 * that KsAdSDK.init runs only once. Both load methods catch any exception, print it, and in that
 * case never call the listener.
 */
package com.syridor.inside.ks;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.options.BannerOptions;
import com.syridor.inside.api.service.AdServiceBase;

import org.jetbrains.annotations.NotNull;

public class KsSdkService extends AdServiceBase {


    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance
     * created by another thread.
     */
    private static volatile KsSdkService sInstance;

    public static KsSdkService getInstance(@NotNull Context context, String appName, @NotNull String appId) {
        if (sInstance == null) {
            synchronized (KsSdkService.class) {
                if (sInstance == null) {
                    sInstance = new KsSdkService(context.getApplicationContext(), appName, appId);
                }
            }
        }
        // Called on every lookup so that callers never need a separate init step; after the first
        // success it only checks the flag.
        sInstance.init();
        return sInstance;
    }

    @Override
    protected void init() {
        // 只初始化一次 SDK
        if (!released) {
            KsAdSDK.init(context, new SdkConfig.Builder()
                    .appId(appId)
                    .appName(appName)
                    .showNotification(false)
                    .debug(false)
                    .build());
            // The flag is set only after KsAdSDK.init returns, so if init throws, the next call
            // tries again.
            released = true;
        }
    }

    /**
     * 信息流广告，一次请求一个广告
     */
    public void loadConfigFeedAd2(BannerOptions options, KsLoadManager.FeedAdListener adListener) {
        try {
            // Long.parseLong throws on a null or non-numeric slotId; for example "12345" becomes
            // 12345L. The exception is caught below, and adListener then gets no callback.
            KsScene scene = new KsScene.Builder(Long.parseLong(options.slotId))
                    .width(options.width).adNum(1)
                    .build();
            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, adListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadNativeAd2(FeedAdOptions options, KsLoadManager.NativeAdListener listener) {
        try {
            // The number of ads requested comes from options.imageCount.
            KsScene scene = new KsScene.Builder(Long.parseLong(options.slotId))
                    .adNum(options.imageCount)
                    .build();

            KsAdSDK.getLoadManager().loadNativeAd(scene, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected KsSdkService(@NotNull Context context, String appName, @NotNull String appId) {
        super(context, appName, appId);
    }
}
