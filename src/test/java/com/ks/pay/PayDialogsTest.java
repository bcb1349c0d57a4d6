/*
 * Covers the coupon warning that stops the first back press from the cashier, and the agreement
 * link in the price text. The warning shows the coupon arithmetic for the selected product and can
 * place an order itself; a second back press then finishes the activity. The link test catches the
 * route request at RouteNavigator's interceptor instead of opening a page. It clears the
 * interceptor afterwards, so no other test inherits it.
 */
package com.ks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.syridor.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon retention dialog on leaving the cashier, and the agreement links of the price view.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayDialogsTest extends PayTestSupport {

    @Test
    public void leavingWithACouponProductOffersItOnceWithAPayTypeChoice() {
        installAlipay();
        CashierActivity activity = openCashier();
        RecyclerView products = activity.findViewById(R.id.vip_pay_recycler);
        CashierTest.layOut(products);
        // The warning that the back press shows is built from this selected second product.
        products.findViewHolderForAdapterPosition(1).itemView.performClick();

        activity.onBackPressed();
        Dialog warning = PayFlowTest.waitForDialog(R.id.pay_warning_coupon_price);
        assertFalse(activity.isFinishing());
        // The shown prices follow left price minus coupon: 118 - 20 = 98.
        assertEquals("¥118", PayFlowTest.text(warning, R.id.pay_warning_left_price));
        assertEquals("¥20", PayFlowTest.text(warning, R.id.pay_warning_coupon_price));
        assertEquals("98", PayFlowTest.text(warning, R.id.pay_warning_actual_price));
        // Paying from the warning with Alipay orders payType 2 for the selected product, which is
        // amountType 12.
        warning.findViewById(R.id.vip_pay_zfb_layout).performClick();
        warning.findViewById(R.id.vip_pay_to_open).performClick();
        waitUntil(() -> !backend.requests("/a/pay/order").isEmpty());
        assertEquals("2", backend.requests("/a/pay/order").get(0).param("payType"));
        assertEquals("12", backend.requests("/a/pay/order").get(0).param("amountType"));

        // The warning is offered only once, so the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        CashierActivity activity = openCashier();
        TextView protocol = activity.findViewById(R.id.vip_protocol);
        UrlLinkSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), UrlLinkSpan.class);
        // The price view holds exactly one UrlLinkSpan.
        assertEquals(1, links.length);

        // The route request is read where RouteNavigator hands it to its interceptor; the web
        // page's route group joins the build with the base module's root.
        List<RouteRequest> requests = new ArrayList<>();
        // ArrayList.add always returns true here, so the interceptor records every request and
        // always returns false.
        RouteNavigator.getInstance().setInterceptor(request -> !requests.add(request));
        try {
            links[0].onClick(protocol);
        } finally {
            RouteNavigator.getInstance().setInterceptor(null);
        }
        assertEquals("/base/webView", requests.get(0).getPath());
        assertEquals("https://app.example/vip_agreement.html", requests.get(0).getExtras().getString("url"));
        assertEquals("《会员服务协议》", requests.get(0).getExtras().getString("title"));
        // The request carries the web route, the agreement url and title, and the cashier as its
        // context.
        assertEquals(activity, requests.get(0).getContext());
    }

    /**
     * Opens CashierActivity with no scene extra, then waits until the product list has an adapter,
     * which signals that the backend data has arrived.
     */
    private static CashierActivity openCashier() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class);
        CashierActivity activity = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        RecyclerView products = activity.findViewById(R.id.vip_pay_recycler);
        waitUntil(() -> products.getAdapter() != null);
        return activity;
    }
}
