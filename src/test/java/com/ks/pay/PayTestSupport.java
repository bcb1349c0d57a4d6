/*
 * Base class for the pay tests. Before each test it starts a new BackendServer in the static
 * backend field and registers itself on the app's event bus; after each test it unregisters and
 * stops the server. Its subscriber methods collect pay events into the per-instance events list
 * that tests then search. installAlipay and useNewCashier set device and config state. waitUntil
 * drives the paused main looper while HTTP answers arrive on other threads.
 */
package com.ks.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ks.base.config.ConfigHelper;
import com.ks.base.event.BasePaySuccessEvent;
import com.syridor.common.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * A fresh backend stand-in for each pay test, the remote config that picks the old or new cashier, and
 * the pay events the app posts.
 */
public abstract class PayTestSupport {

    /**
     * Static so that the static helpers can reach it. It is replaced in every start, so it only
     * ever holds the current test's server.
     */
    static BackendServer backend;
    final List<Object> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = new BackendServer();
        backend.start();
        EventBusUtil.register(this);
    }

    @After
    public void stop() {
        EventBusUtil.unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onPaySuccess(BasePaySuccessEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onWxPay(DakaCamWxPayEvent event) {
        events.add(event);
    }

    /** Puts the Alipay app on the device, as the pay views look for it before an Alipay order. */
    static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /** Loads the remote config with cashierRoute "B" (new cashier) or "A" (old one). */
    static void useNewCashier(boolean newCashier) {
        // The answer is built on the backend's stored config data, with only cashierRoute
        // overridden.
        backend.route("/a/base2/config", request -> {
            JsonObject config = backend.data("config").getAsJsonObject();
            config.addProperty("cashierRoute", newCashier ? "B" : "A");
            return config;
        });
        // Counting requests first lets the wait tell a fresh config load from earlier ones.
        // Checking isNewCashier as well makes sure the answer was applied, not only received.
        int before = backend.requests("/a/base2/config").size();
        ConfigHelper.getInstance().requestConfig(null);
        waitUntil(() -> backend.requests("/a/base2/config").size() > before
                && ConfigHelper.getInstance().isNewCashier() == newCashier);
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; HTTP answers arrive from
     * other threads in between.
     */
    static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 200 ms looper time before failing: about 40 s of looper clock and
        // 6 s of real sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives the HTTP threads time to post their answers to the main
                // looper.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
