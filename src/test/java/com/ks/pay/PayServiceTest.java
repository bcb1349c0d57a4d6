/*
 * Checks that PayRouter sends the app to the cashier chosen by the remote config. With route A,
 * the recharge page is CashierActivity with the scene as an extra, and the pay view is
 * VipPayView2. With route B, they are DakaCamNewCashierActivity and VipPayView.
 */
package com.ks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ks.base.service.PayRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The pay service as the app's screens reach it through PayRouter ("/pay/service").
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayServiceTest extends PayTestSupport {

    @Test
    public void payServiceOpensTheCashierTheRemoteConfigPicks() {
        // A bare AppCompatActivity hosts the router calls, so the activities they start can be
        // read from its shadow.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Each switch reloads the config from the backend and waits until ConfigHelper reports the
        // chosen cashier before the router is used.
        useNewCashier(false);
        PayRouter.openRechargePage(host, "custom");
        Intent old = shadowOf(host).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), old.getComponent().getClassName());
        assertEquals("custom", old.getStringExtra("scene"));
        assertTrue(PayRouter.createPayView(host, "candy://app.example/cartoonPreview") instanceof VipPayView2);

        useNewCashier(true);
        PayRouter.openRechargePage(host, "main");
        Intent current = shadowOf(host).getNextStartedActivity();
        assertEquals(DakaCamNewCashierActivity.class.getName(), current.getComponent().getClassName());
        assertTrue(PayRouter.createPayView(host, "candy://app.example/cartoonPreview") instanceof VipPayView);
    }
}
