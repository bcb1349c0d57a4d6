/*
 * Opens the payment bottom sheet the way a gated screen does, through PayRouter.startPayment with
 * that screen's link, and checks which sheet appears under the "CashierFragment" tag. The flag set
 * by useNewCashier picks either the legacy sheet or the new one. Both sheets load their content
 * before it becomes visible, so the tests wait on visibility before tapping anything.
 */
package com.ks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ks.base.service.PayRouter;
import com.syridor.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.BackendServer;

/**
 * The bottom-sheet cashiers a gated screen opens through PayRouter.startPayment.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashierSheetTest extends PayTestSupport {

    @Test
    public void legacySheetOrdersWithTheGatedScreenAsReturnUrlAndCloses() {
        useNewCashier(false);
        installAlipay();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The link passed here is sent unchanged as the returnUrl of the order.
        PayRouter.startPayment(host, "candy://app.example/cutout");
        DialogFragment sheet = shownSheet(host);
        assertTrue(sheet instanceof LegacyCashierDialogFragment);
        View root = sheet.getDialog().getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.vip_pay_content_layout).getVisibility() == View.VISIBLE);

        // Choosing the Alipay row and then the open button places an order with payType 2 and
        // amountType 11.
        root.findViewById(R.id.vip_pay_zfb_layout).performClick();
        root.findViewById(R.id.vip_pay_to_open).performClick();
        waitUntil(() -> !backend.requests("/a/pay/order").isEmpty());
        BackendServer.Request order = backend.requests("/a/pay/order").get(0);
        assertEquals("2", order.param("payType"));
        assertEquals("11", order.param("amountType"));
        assertEquals("candy://app.example/cutout", order.param("returnUrl"));

        // After closing, the looper is idled so the dismiss commits and the tag lookup returns
        // null.
        root.findViewById(R.id.vip_pay_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CashierFragment"));
    }

    @Test
    public void newSheetClosesOnABlankAreaTap() {
        useNewCashier(true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PayRouter.startPayment(host, "candy://app.example/cartoonSelect");
        DialogFragment sheet = shownSheet(host);
        assertTrue(sheet instanceof CashierDialogFragment);
        View root = sheet.getDialog().getWindow().getDecorView();
        View blank = root.findViewById(R.id.vip_space_layout);
        // The close button is visible too, but this test closes the sheet through the blank area
        // instead.
        waitUntil(() -> blank.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.vip_pay_close).getVisibility());

        blank.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CashierFragment"));
    }

    /**
     * Throws a NullPointerException if no sheet was added under the tag, and otherwise asserts
     * that its dialog is showing.
     */
    private static DialogFragment shownSheet(AppCompatActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CashierFragment");
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }
}
