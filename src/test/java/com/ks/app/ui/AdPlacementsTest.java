/*
 * Exercises the ad config fetch, the hot-start splash, the home interstitial, the feed ad and the
 * interstitial and feed callbacks under Robolectric with a paused main looper. A class-wide
 * BackendServer serves the ad config and the update check. Each test loads a config through
 * loadAdConfig, which routes the config path, triggers a refetch with
 * AdRouter.setAdsEnabled(false) and polls with awaitNewConfig until a new config object is held.
 * AdStandIn keeps the ad requests and ad objects that the tests assert on, and CacheUtil's default
 * store holds the daily counters. tearDown puts back the plain config route and clears queued
 * failures, so one test's changes do not leak into the next.
 */
package com.ks.app.ui;

import static com.ks.app.ui.AppStartFlowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.JsonObject;
import com.ks.adconfig.AdConfigManager;
import com.ks.adconfig.AdSdkInitializer;
import com.ks.adconfig.AdsCloudConfig;
import com.ks.adconfig.FeedAdController;
import com.ks.adconfig.HotLaunchHelper;
import com.ks.base.application.BaseApplication;
import com.ks.base.service.AdRouter;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdCallback;
import com.syridor.inside.api.feedAd.FeedAdLoadListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdListener;
import com.syridor.inside.api.options.InsertAdOptions;
import com.syridor.inside.csj.entity.CsjFullScreenAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import adstandin.AdStandIn;
import app.cache.CacheUtil;
import backend.BackendServer;

/**
 * The ad config, the hot-start splash, the home interstitial and the feed ad, as the app reaches
 * them through the ad service at /ad/service.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdPlacementsTest {

    /**
     * Tests reroute this path to serve a changed config, and tearDown restores the data file's
     * answer.
     */
    private static final String AD_CONFIG = "/a/base2/adConfig";
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        // AdStandIn's recordings and the static feed flag outlive a test, so both are reset before
        // each one.
        AdStandIn.reset();
        FeedAdController.feedSelected = false;
        // The installed version is the newest, so no upgrade dialog covers the main screen.
        backend.route("/a/base2/update", request -> {
            JsonObject answer = backend.data("upgrade/update").getAsJsonObject();
            answer.addProperty("new_version", "1.4.19");
            return answer;
        });
    }

    @After
    public void tearDown() {
        // Failures queued by failNext but not yet consumed, and any rerouted config, would
        // otherwise reach the next test.
        backend.clearFailures();
        backend.route(AD_CONFIG, request -> backend.data("ads/adConfig"));
    }

    @Test
    public void startFetchesAdConfigCachesItAndStartsSdk() {
        // awaitNewConfig compares by identity, so the config held before the fetch is kept to
        // detect the new one.
        AdsCloudConfig before = AdConfigManager.getInstance().getCloudConfig();
        ((BaseApplication) RuntimeEnvironment.getApplication()).dispatchDelayInit();
        awaitNewConfig(before);

        AdsCloudConfig config = AdConfigManager.getInstance().getCloudConfig();
        assertEquals("887100001", config.openScreen.adverId);
        // The cache key is key_cache_ad_ followed by the app id, and the cached JSON must contain
        // the interstitial id.
        String cached = CacheUtil.getStringFromDefault("key_cache_ad_" + AdConfigManager.getInstance().getAppId(), "");
        assertTrue(cached.contains("887100011"));
        assertTrue(TTAdSdk.isInitSuccess());
        assertEquals(AdSdkInitializer.getCsjAppId(), TTAdSdk.getAppId());
    }

    /** After a purchase the config is fetched again; a failing server is asked 3 more times, then the old config stays. */
    @Test
    public void refetchRetriesThenKeepsTheLoadedConfig() {
        AdsCloudConfig loaded = loadAdConfig(config -> { });
        // Counts requests from this point, so the fetch made by loadAdConfig is not included.
        int before = backend.requests(AD_CONFIG).size();
        // Four failures cover the first refetch and its 3 retries, so none of them succeeds.
        backend.failNext(AD_CONFIG, 500, "server is down", 4);
        AdRouter.setAdsEnabled(false);
        // Exactly four new requests show that retrying stops after the third retry.
        waitUntil(() -> backend.requests(AD_CONFIG).size() == before + 4);
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame checks that it is the same object, so a failed refetch did not replace or
        // clear the loaded config.
        assertSame(loaded, AdConfigManager.getInstance().getCloudConfig());
    }

    /** Also the ad service's clearHotLaunchPending: the hot ad's close clears the flag that holds the home interstitial. */
    @Test
    public void backFromBackgroundShowsHotSplashThenClearsPending() throws Exception {
        // backgroundInterval is set to 1, which the 1100 ms sleep below outlasts, so the return
        // counts as a hot start.
        loadAdConfig(config -> config.getAsJsonObject("openScreen").addProperty("backgroundInterval", 1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep uses wall-clock time between stop and start, since the background time is
        // measured on the real clock.
        main.pause().stop();
        Thread.sleep(1100);
        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent hot = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DakaCamHotAdActivity.class.getName(), hot.getComponent().getClassName());
        // The flag stays set while the hot ad runs, which holds back the home interstitial.
        assertTrue(HotLaunchHelper.getInstance().isHotLaunchPending());
        ActivityController<DakaCamHotAdActivity> hotAd = Robolectric.buildActivity(DakaCamHotAdActivity.class, hot).setup();
        // The hot ad screen finishes by itself once its ad ends, and the flag is checked only
        // after that.
        waitUntil(() -> hotAd.get().isFinishing());

        assertFalse(HotLaunchHelper.getInstance().isHotLaunchPending());
        assertTrue(AdStandIn.requests.contains("887100001"));
        // The daily splash counter goes from 0 to 1.
        assertEquals(1, CacheUtil.getIntFromDefault("launch_ads_show_count_today", 0));
        hotAd.destroy();
        main.destroy();
    }

    @Test
    public void shortBackgroundShowsNoHotSplash() {
        loadAdConfig(config -> { });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // No sleep between stop and start, so the time in the background stays under the interval
        // and no splash starts.
        main.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        main.destroy();
    }

    /** The wallpaper guide's trip to the background is not timed from the stop of an earlier trip. */
    @Test
    public void backFromTheWallpaperGuideShowsNoHotSplash() throws Exception {
        loadAdConfig(config -> config.getAsJsonObject("openScreen").addProperty("backgroundInterval", 1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first trip's stop time is left behind, then 1100 ms pass before the second trip.
        // Timing from that earlier stop would exceed the 1 second interval and show the splash.
        main.pause().stop().restart().resume();
        Thread.sleep(1100);
        CacheUtil.putBooleanToDefault("key_wall_paper_guide_showing", true);
        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The guide flag is removed so it cannot suppress splashes in later tests.
        CacheUtil.removeFromDefault("key_wall_paper_guide_showing");

        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        main.destroy();
    }

    @Test
    public void homeInterstitialShowsAfterItsDelayAndIsCounted() {
        loadAdConfig(config -> { });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls until the full-screen video ad has been created and shown, after the home delay
        // has passed.
        waitUntil(() -> AdStandIn.last(TTFullScreenVideoAd.class) != null
                && AdStandIn.last(TTFullScreenVideoAd.class).isShown());

        // Only one request was made, with the interstitial id, so no splash or feed ad was asked
        // for.
        assertEquals(List.of("887100011"), AdStandIn.requests);
        assertEquals(1, CacheUtil.getIntFromDefault("home_insert_screen_count", 0));
        // Closes the shown ad so it does not stay open during teardown.
        AdStandIn.last(TTFullScreenVideoAd.class).close();
        main.destroy();
    }

    @Test
    public void homeInterstitialStopsAtTheDailyLimit() throws Exception {
        loadAdConfig(config -> { });
        // A timestamp of now with a count of 3 means today's limit is already used up.
        CacheUtil.putLongToDefault("home_insert_screen_time", System.currentTimeMillis());
        CacheUtil.putIntToDefault("home_insert_screen_count", 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles two seconds of looper time, then waits 6.5 s of wall-clock time and idles again,
        // so delays on either clock have passed before checking that nothing was requested.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdStandIn.requests.isEmpty());
        main.destroy();
    }

    /** A "not interested" on the feed ad hides feed ads for the rest of the process. */
    @Test
    public void feedAdFillsContainerUntilDisliked() {
        loadAdConfig(config -> { });
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        // The call reports true when it starts a feed ad for the container.
        assertTrue(AdRouter.showFeedAd(host.get(), container, 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        TTNativeExpressAd feed = AdStandIn.last(TTNativeExpressAd.class);
        // The single child is the express ad's own view, added directly into the container.
        assertSame(feed.getExpressAdView(), container.getChildAt(0));
        // After the dislike, the next showFeedAd call for another container adds no view.
        feed.dislike();
        FrameLayout other = new FrameLayout(host.get());
        AdRouter.showFeedAd(host.get(), other, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, other.getChildCount());
        // The latest recorded request is still the feed id, so the second call did not make a new
        // request.
        assertEquals(List.of("887100022"), AdStandIn.requests.subList(AdStandIn.requests.size() - 1, AdStandIn.requests.size()));
        host.destroy();
    }

    /** A feed ad's show, click and (CSJ) render reach the callback's own methods, for CSJ, GDT and Kuaishou. */
    @Test
    public void feedAdShowClickAndRenderReachTheirOwnCallbacks() {
        Context app = RuntimeEnvironment.getApplication();
        AdManager ads = AdManager.getInstance(app);
        // Starts the networks directly through AdManager with explicit ids, bypassing the app
        // config.
        ads.initAdSdks("test", AdSdkInitializer.getCsjAppId(), "1110000001", "900000001");
        List<FeedAd> feeds = new ArrayList<>();
        FeedAdLoadListener keep = new FeedAdLoadListener() {
            @Override public void onAdLoaded(List<FeedAd> loaded) { feeds.addAll(loaded); }
            // Any load error fails the test at once.
            @Override public void onError(int code, String message) { throw new AssertionError(message); }
        };
        // The binds below take the results in request order, as the CSJ, GDT and Kuaishou ads in
        // that order.
        ads.requestFeedAds(new FeedAdOptions(2, "887100041", 1), keep);
        ads.requestFeedAds(new FeedAdOptions(1, "887100042", 1), keep);
        ads.requestFeedAds(new FeedAdOptions(5, "887100043", 1), keep);
        shadowOf(Looper.getMainLooper()).idle();
        // One ad per request, three in all.
        assertEquals(3, feeds.size());
        List<String> events = new ArrayList<>();
        FeedAdCallback record = new FeedAdCallback() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onAdRender() { events.add("render"); }
        };

        FrameLayout csjBox = new FrameLayout(app);
        feeds.get(0).setAdCallback(record);
        // Binding the CSJ ad renders and shows it, so render comes before show for that ad only.
        feeds.get(0).bindTo(app, csjBox, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        csjBox.getChildAt(0).performClick();
        View gdtClick = new View(app);
        feeds.get(1).setAdCallback(record);
        // The GDT ad binds into a NativeAdContainer and registers the given views for clicks.
        feeds.get(1).bindTo(app, new NativeAdContainer(app), null, List.of(gdtClick));
        gdtClick.performClick();
        View ksClick = new View(app);
        // The Kuaishou ad takes the callback directly in bindClickViews instead of through
        // setAdCallback.
        feeds.get(2).bindClickViews(new FrameLayout(app), ksClick, record);
        ksClick.performClick();

        // CSJ gives render, show, click, and each of the other two gives show, click.
        assertEquals(List.of("render", "show", "click", "show", "click", "show", "click"), events);
    }

    /** The legacy interstitial listener hears a click as onAdClick and a close as onAdClose (CSJ, GroMore). */
    @Test
    public void interstitialClickAndCloseReachTheirOwnListenerMethods() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        AdManager ads = AdManager.getInstance(host.get());
        // GroMore is started with empty strings for the two middle ids and its own id last.
        ads.initAdSdksWithGroMore("test", AdSdkInitializer.getCsjAppId(), "", "", "5000001");
        List<String> events = new ArrayList<>();
        InsertAdListener record = new InsertAdListener() {
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onAdClose() { events.add("close"); }
        };

        CsjFullScreenAd csj = (CsjFullScreenAd) ads.loadInsertAd(host.get(), new InsertAdOptions(2, "887100051"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is attached after the load, and the click and close on the underlying ad
        // still reach it.
        csj.setInsertAdListener(record);
        AdStandIn.last(TTFullScreenVideoAd.class).click();
        AdStandIn.last(TTFullScreenVideoAd.class).close();
        // Here the listener goes in with the show call.
        InsertAd groMore = ads.showInsertAd(host.get(), new InsertAdOptions(6, "887100052"), record);
        shadowOf(Looper.getMainLooper()).idle();
        // The GroMore stand-in has no click of its own: this is the callback its ad's SDK click calls.
        groMore.getListener().onAdClick();
        AdStandIn.last(TTFullVideoAd.class).close();

        assertEquals(List.of("click", "close", "click", "close"), events);
        host.destroy();
    }

    /** Serves the data file's config, changed as given, and waits until the app holds it. */
    private static AdsCloudConfig loadAdConfig(Consumer<JsonObject> change) {
        // Each request parses the data file afresh and applies the change, so changes do not pile
        // up across fetches.
        backend.route(AD_CONFIG, request -> {
            JsonObject config = backend.data("ads/adConfig").getAsJsonObject();
            change.accept(config);
            return config;
        });
        AdsCloudConfig before = AdConfigManager.getInstance().getCloudConfig();
        // Turning ads off triggers a fresh config fetch, which is how the new route gets read.
        AdRouter.setAdsEnabled(false);
        awaitNewConfig(before);
        AdsCloudConfig config = AdConfigManager.getInstance().getCloudConfig();
        // Null here would mean no config arrived within awaitNewConfig's time limit.
        assertNotNull(config);
        return config;
    }

    private static void awaitNewConfig(AdsCloudConfig before) {
        // Polls at most 200 times, idling and then sleeping 60 ms, so about 12 s in all. It
        // returns without failing on timeout, leaving the caller's asserts to catch a missing
        // config.
        for (int i = 0; i < 200 && AdConfigManager.getInstance().getCloudConfig() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
