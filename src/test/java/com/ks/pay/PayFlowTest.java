/*
 * Robolectric tests of CashierActivity's pay flow. The backend, the events list, installAlipay and
 * waitUntil come from PayTestSupport. A test opens the cashier with openCashier, picks a pay
 * method and product, and taps the open button. It then checks the order and result requests the
 * backend logged, the dialogs and toasts shown, and whether a BasePaySuccessEvent was recorded. A
 * pay-client success alone does not produce that event. Only after PayRoutes.markPaid does
 * cancelling the retry dialog lead to the event and the activity finishing. lastOrderNo,
 * waitForDialog and text are static and package-visible.
 */
package com.ks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.service.PayRouter;
import com.syridor.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PayRoutes;

/**
 * The price view's pay flow: the order at the backend, the pay client, the order query and the
 * result the app gets.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayFlowTest extends PayTestSupport {

    @Test
    public void alipaySuccessCountsOnlyOnceTheServerHasTheOrderPaid() {
        // Alipay is selected, and PayTask is primed with the answer it gives the next payment
        // before open is tapped.
        installAlipay();
        CashierActivity activity = openCashier(null).get();
        activity.findViewById(R.id.vip_pay_zfb_layout).performClick();
        PayTask.answerNext("9000");
        activity.findViewById(R.id.vip_pay_to_open).performClick();

        // Even after that client answer, the first result query finds the order unpaid, so the
        // retry dialog shows the get-result failure text.
        Dialog dialog = waitForDialog(R.id.retry_dialog_content);
        assertEquals(activity.getString(R.string.dakacam_pay_get_order_result_fail), text(dialog, R.id.retry_dialog_content));
        // The first result query must carry the order number held in PayViewModel's pre-order
        // data.
        String orderNo = lastOrderNo(activity);
        BackendServer.Request query = backend.requests("/a/pay/result").get(0);
        assertEquals(orderNo, query.param("orderNo"));
        // Neither a success event nor finishing may happen before the server has the order as
        // paid.
        assertFalse(events.stream().anyMatch(e -> e instanceof BasePaySuccessEvent));
        assertFalse(activity.isFinishing());

        // Marks the order paid on the server. Cancelling the dialog must then finish the activity,
        // record the success event and toast the success text.
        assertTrue(PayRoutes.markPaid(orderNo));
        dialog.findViewById(R.id.retry_dialog_cancel).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(events.stream().anyMatch(e -> e instanceof BasePaySuccessEvent));
        assertEquals(activity.getString(R.string.dakacam_pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionNeedsTheAgreementThenQueriesTheOrderOnReturn() {
        installAlipay();
        // Kept as a controller so the test can pause and resume the activity later.
        ActivityController<CashierActivity> controller = openCashier("custom");
        CashierActivity activity = controller.get();
        // The user pays after the order check that the first resume schedules one second later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.vip_pay_zfb_layout).performClick();
        RecyclerView products = activity.findViewById(R.id.vip_pay_recycler);
        // CashierTest.layOut gives the product list a layout. Picking row 1 then shows the
        // agreement checkbox.
        CashierTest.layOut(products);
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        CheckBox agree = activity.findViewById(R.id.agreeBuyCheckBox);
        assertEquals(View.VISIBLE, agree.getVisibility());

        // Tapping open with the box unticked shows the agreement dialog and sends no order.
        activity.findViewById(R.id.vip_pay_to_open).performClick();
        Dialog agreement = waitForDialog(com.ks.base.R.id.tv_confirm);
        assertTrue(backend.requests("/a/pay/order").isEmpty());
        // Confirming the dialog ticks the box and lets the payment go on.
        agreement.findViewById(com.ks.base.R.id.tv_confirm).performClick();
        assertTrue(agree.isChecked());

        Intent[] signPage = new Intent[1];
        // Polls until the sign page's Intent has been started.
        waitUntil(() -> (signPage[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("alipays", signPage[0].getData().getScheme());
        // The order that was placed carries amountType 23, and the started Intent's scheme is
        // alipays.
        assertEquals("23", backend.requests("/a/pay/order").get(0).param("amountType"));
        // No result query happens until the user returns.
        assertTrue(backend.requests("/a/pay/result").isEmpty());

        // Pausing and resuming, as on return from the sign page, triggers the order query.
        controller.pause().resume();
        waitUntil(() -> !backend.requests("/a/pay/result").isEmpty());
        assertEquals(lastOrderNo(activity), backend.requests("/a/pay/result").get(0).param("orderNo"));
        // The order was never marked paid, so the retry dialog shows and no success event is
        // recorded.
        waitForDialog(R.id.retry_dialog_content);
        assertFalse(events.stream().anyMatch(e -> e instanceof BasePaySuccessEvent));
    }

    @Test
    public void withoutTheShareModuleWechatStopsAtTheInstallHintAndAFailedResultOffersRetry() {
        // installAlipay is not called here, and the WeChat box is checked by default.
        CashierActivity activity = openCashier(null).get();
        assertTrue(((CheckBox) activity.findViewById(R.id.vip_pay_wx_checkBox)).isChecked());
        activity.findViewById(R.id.vip_pay_to_open).performClick();
        assertEquals(activity.getString(R.string.dakacam_pay_install_wx), ShadowToast.getTextOfLatestToast());

        // After setPayType(-1), the cashier must show the retry dialog with the fail-to-retry
        // text.
        PayRouter.setPayType(-1);
        Dialog retry = waitForDialog(R.id.retry_dialog_confirm);
        assertEquals(activity.getString(R.string.dakacam_pay_fail_to_retry), text(retry, R.id.retry_dialog_content));
        // Clearing toasts ensures the install hint seen after retry is a new toast.
        ShadowToast.reset();
        retry.findViewById(R.id.retry_dialog_confirm).performClick();
        assertEquals(activity.getString(R.string.dakacam_pay_install_wx), ShadowToast.getTextOfLatestToast());
        // No order is ever sent on this path.
        assertTrue(backend.requests("/a/pay/order").isEmpty());
    }

    @Test
    public void failedRequestsShowRetryAndTheServerMessage() {
        installAlipay();
        // Only the first config request fails: it brings up the error layout, and the retry loads
        // the products.
        backend.failNext("/a/cashier/config", 500, "busy");
        CashierActivity activity = openCashier(null).get();
        View error = activity.findViewById(R.id.vip_pay_error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.go_to_retry).performClick();
        waitUntil(() -> error.getVisibility() == View.GONE
                && ((RecyclerView) activity.findViewById(R.id.vip_pay_recycler)).getAdapter() != null);

        // The order request fails with a message, and that message must be the toast shown.
        backend.failNext("/a/pay/order", 500, "order service unavailable");
        activity.findViewById(R.id.vip_pay_zfb_layout).performClick();
        activity.findViewById(R.id.vip_pay_to_open).performClick();
        waitUntil(() -> "order service unavailable".equals(ShadowToast.getTextOfLatestToast()));
        // With no order placed, no result query follows.
        assertTrue(backend.requests("/a/pay/result").isEmpty());
    }

    private static ActivityController<CashierActivity> openCashier(String scene) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class).putExtra("scene", scene);
        // setup runs the activity through its start-up lifecycle.
        ActivityController<CashierActivity> controller = Robolectric.buildActivity(CashierActivity.class, intent).setup();
        RecyclerView products = controller.get().findViewById(R.id.vip_pay_recycler);
        // Returns once the products have loaded or the error layout is showing, so tests that
        // expect either outcome can use it.
        waitUntil(() -> products.getAdapter() != null
                || controller.get().findViewById(R.id.vip_pay_error_layout).getVisibility() == View.VISIBLE);
        return controller;
    }

    static String lastOrderNo(CashierActivity activity) {
        // Reads the order number from the PayViewModel scoped to the activity. It throws if no
        // pre-order has been set yet.
        return new ViewModelProvider(activity).get(PayViewModel.class).preOrderLiveData.getValue().orderNo;
    }

    /**
     * The view id picks which dialog is expected. The latest dialog must be showing and must
     * contain that view.
     */
    static Dialog waitForDialog(int viewId) {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        // Reads the text of a TextView inside a dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
