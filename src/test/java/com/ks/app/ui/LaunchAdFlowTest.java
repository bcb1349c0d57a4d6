/*
 * Tests the cold-start splash ad from privacy consent up to the next started screen. Each test
 * changes the served openScreen config or AdStandIn's fill modes. agreeAndWaitForNextScreen then
 * consents, waits for that config to land and waits for the next intent. The test instance is
 * registered on the event bus, so every LaunchAdResultEvent status posted during the start lands
 * in results. setUp clears the show counters and sets the config route. tearDown unregisters,
 * destroys the launch activity and restores the plain ad config.
 */
package com.ks.app.ui;

import static com.ks.app.ui.AppStartFlowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ks.base.R;
import com.ks.base.event.LaunchAdResultEvent;
import com.ks.adconfig.AdConfigManager;
import com.ks.adconfig.AdsCloudConfig;
import com.syridor.common.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adstandin.AdStandIn;
import app.cache.CacheUtil;
import backend.BackendServer;

/**
 * The cold-start splash ad between the privacy consent and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchAdFlowTest {

    private static final String AD_CONFIG = "/a/base2/adConfig";
    private static BackendServer backend;
    /**
     * Holds LaunchAdResultEvent statuses in the order they were posted. Every test here expects
     * exactly one: 3 after splash rounds run, and 1 when no splash is requested.
     */
    private final List<Integer> results = new ArrayList<>();
    /**
     * Kept in a field so that tearDown can destroy it even when an assertion failed.
     */
    private ActivityController<AppStartActivity> launch;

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
        AdStandIn.reset();
        // Clearing the show counters makes each test start from zero shows, which the count
        // assertions rely on.
        CacheUtil.removeFromDefault("launch_ads_show_count_today");
        CacheUtil.removeFromDefault("launch_ads_last_show_time");
        backend.route("/a/base2/config", request -> {
            JsonObject config = backend.data("config").getAsJsonObject();
            config.addProperty("cutoutType", true);
            return config;
        });
        // Registering the test instance lets onResult receive events; tearDown must unregister it,
        // or earlier instances would keep collecting.
        EventBusUtil.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregister(this);
        if (launch != null) {
            launch.destroy();
        }
        backend.clearFailures();
        // Puts back the plain data-file config in case serveOpenScreen changed it.
        backend.route(AD_CONFIG, request -> backend.data("ads/adConfig"));
    }

    @Subscribe
    public void onResult(LaunchAdResultEvent event) {
        results.add(event.status);
    }

    @Test
    public void splashRoundsShowThenOpenMainScreen() {
        // the app starts no GroMore SDK (AdSdkInitializer starts CSJ and GDT), so both rounds use CSJ
        serveOpenScreen(openScreen -> openScreen.addProperty("secondAdSource", 2));
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("887100001", "887100002"), AdStandIn.requests);
        assertEquals(2, CacheUtil.getIntFromDefault("launch_ads_show_count_today", 0));
        assertEquals(List.of(3), results);
    }

    @Test
    public void noFillFallsBackToBackupSlotThenGoesOn() {
        // NO_FILL for every slot makes each round ask for its own slot and then 887100003. That
        // gives four requests, no shows and a count of 0.
        AdStandIn.mode = AdStandIn.Mode.NO_FILL;
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("887100001", "887100003", "887100002", "887100003"), AdStandIn.requests);
        assertEquals(0, CacheUtil.getIntFromDefault("launch_ads_show_count_today", 0));
        assertEquals(List.of(3), results);
    }

    /** A round whose SDK never answers ends on the config's timeout, also after a failed round. */
    @Test
    public void silentSdkRoundEndsOnTimeout() {
        serveOpenScreen(openScreen -> {
            openScreen.addProperty("timeout", 1);
            openScreen.addProperty("secondAdSource", 2);
        });
        // In the first round both slots fail to fill. In the second round 887100002 never answers,
        // so with a timeout of 1 the round ends on the timeout and, as the request list shows, no
        // backup slot is asked.
        AdStandIn.slotModes.put("887100001", AdStandIn.Mode.NO_FILL);
        AdStandIn.slotModes.put("887100003", AdStandIn.Mode.NO_FILL);
        AdStandIn.slotModes.put("887100002", AdStandIn.Mode.SILENT);
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("887100001", "887100003", "887100002"), AdStandIn.requests);
        assertEquals(List.of(3), results);
    }

    /** The first round's timeout does not make the second round drop its ad. */
    @Test
    public void roundAfterATimedOutRoundShowsItsAd() {
        serveOpenScreen(openScreen -> {
            openScreen.addProperty("timeout", 1);
            openScreen.addProperty("secondAdSource", 2);
        });
        // Only the first slot is silent. It times out with no backup request, and the second
        // round's ad still shows and is counted once.
        AdStandIn.slotModes.put("887100001", AdStandIn.Mode.SILENT);
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("887100001", "887100002"), AdStandIn.requests);
        assertEquals(1, CacheUtil.getIntFromDefault("launch_ads_show_count_today", 0));
        assertEquals(List.of(3), results);
    }

    @Test
    public void switchedOffSplashIsNotRequested() {
        // A switch of 0 turns the splash off in the config, so no slot is asked and the result
        // status is 1.
        serveOpenScreen(openScreen -> openScreen.addProperty("switch", 0));
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AdStandIn.requests.isEmpty());
        assertEquals(List.of(1), results);
    }

    @Test
    public void dailyLimitReachedShowsNoSplash() {
        serveOpenScreen(openScreen -> openScreen.addProperty("counts", 1));
        // A stored count of 1, stamped now, meets the counts of 1 set in the config.
        CacheUtil.putLongToDefault("launch_ads_time_stamp", System.currentTimeMillis());
        CacheUtil.putIntToDefault("launch_ads_show_count_today", 1);
        Intent next = agreeAndWaitForNextScreen();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AdStandIn.requests.isEmpty());
        assertEquals(List.of(1), results);
    }

    private void serveOpenScreen(java.util.function.Consumer<JsonObject> change) {
        backend.route(AD_CONFIG, request -> {
            JsonObject config = backend.data("ads/adConfig").getAsJsonObject();
            // Only the openScreen object is handed to change, and change is applied to a fresh
            // parse of the data file on each request.
            change.accept(config.getAsJsonObject("openScreen"));
            return config;
        });
    }

    /** Agrees to the privacy terms, waits for the ad config this start fetched, then for the next screen. */
    private Intent agreeAndWaitForNextScreen() {
        launch = Robolectric.buildActivity(AppStartActivity.class).setup();
        // Idling shows the privacy dialog. The config held before the click is the one the loop
        // below waits to see replaced.
        shadowOf(Looper.getMainLooper()).idle();
        AdsCloudConfig before = AdConfigManager.getInstance().getCloudConfig();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The loop runs at most 200 rounds of idle and a 60 ms sleep. It ends quietly if no new
        // config object lands, and the next-screen wait still runs.
        for (int i = 0; i < 200 && AdConfigManager.getInstance().getCloudConfig() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so the array keeps the intent for the
        // return.
        waitUntil(() -> (started[0] = shadowOf(launch.get()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void sleep() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
