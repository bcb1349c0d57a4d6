/*
 * Builds the full-screen cashier activities directly and reads the products, comments and price
 * cards loaded from the backend. It then switches pay type and tier and checks that the lists and
 * labels follow. Products are compared by their type numbers through types. RecyclerView rows are
 * laid out by hand before they can be clicked. The last test sets a process-wide flag in
 * ConfigHelper and restores it in a finally block, so later tests are not affected.
 */
package com.ks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ks.app.ui.MainActivity;
import com.ks.base.config.ConfigHelper;
import com.syridor.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen cashiers: products and comments from the backend, a product and a pay type
 * chosen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CashierTest extends PayTestSupport {

    @Test
    public void oldCashierForCustomSceneOffersHigherProductsAndSwitchesToAlipay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class)
                .putExtra("scene", "custom");
        // The custom scene shows the higher-tier hint toast during setup, before any product data
        // arrives.
        CashierActivity activity = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.dakacam_pay_need_higher_vip), ShadowToast.getTextOfLatestToast());
        RecyclerView products = activity.findViewById(R.id.vip_pay_recycler);
        waitUntil(() -> products.getAdapter() != null);

        DakaCamOldCashierAdapter adapter = (DakaCamOldCashierAdapter) products.getAdapter();
        // WeChat is the pay type ticked at start, which gives products 21 and 22; the backend
        // supplies one comment.
        assertEquals(List.of(21, 22), types(adapter.getData()));
        assertTrue(((CheckBox) activity.findViewById(R.id.vip_pay_wx_checkBox)).isChecked());
        RecyclerView comments = activity.findViewById(R.id.vip_pay_comment_recycler);
        assertEquals(1, comments.getAdapter().getItemCount());

        activity.findViewById(R.id.vip_pay_zfb_layout).performClick();
        // Switching to Alipay replaces the second higher product, 22, with 23 and keeps 21.
        assertEquals(List.of(21, 23), types(adapter.getData()));
        // Rows have no view holders until the list is measured and laid out. Without this step,
        // findViewHolderForAdapterPosition would return null.
        layOut(products);
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the second row selects index 1 and leaves Alipay ticked.
        assertEquals(1, adapter.getSelectedIndex());
        assertTrue(((CheckBox) activity.findViewById(R.id.vip_pay_zfb_checkBox)).isChecked());

        activity.findViewById(R.id.pay_normal_vip).performClick();
        // The normal tier tab replaces the list with products 11 and 12.
        assertEquals(List.of(11, 12), types(adapter.getData()));
    }

    @Test
    public void newCashierShowsPriceCardsForTheChosenPayType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamNewCashierActivity.class);
        DakaCamNewCashierActivity activity = Robolectric.buildActivity(DakaCamNewCashierActivity.class, intent).setup().get();
        View content = activity.findViewById(R.id.vip_pay_content_layout);
        waitUntil(() -> content.getVisibility() == View.VISIBLE);
        // The price cards come from /a/pay/wanTuInfoB, and their titles change with the chosen pay
        // type.
        assertTrue(backend.requests("/a/pay/wanTuInfoB").size() > 0);

        assertEquals("高级年度", text(activity, R.id.pay_higher_price_title2));
        assertEquals("月度会员", text(activity, R.id.pay_normal_sub_title));
        activity.findViewById(R.id.vip_pay_zfb_layout).performClick();
        assertEquals("高级连续包年", text(activity, R.id.pay_higher_price_title2));

        activity.findViewById(R.id.pay_normal_price_layout).performClick();
        activity.findViewById(R.id.vip_pay_to_open).performClick();
        // No Alipay app on this device: the choice stops at the install hint, before any order.
        assertEquals(activity.getString(R.string.dakacam_pay_install_alipay), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("/a/pay/order").isEmpty());
    }

    @Test
    public void backFromACashierOpenedBeforeTheMainScreenGoesToTheMainScreen() {
        // The start flow marks this when it opens a feature without passing the main screen.
        ConfigHelper.getInstance().setCertPassed(true);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamNewCashierActivity.class);
            DakaCamNewCashierActivity activity = Robolectric.buildActivity(DakaCamNewCashierActivity.class, intent).setup().get();
            activity.findViewById(R.id.vip_pay_back).performClick();
            // A one-element array lets the lambda store the intent it polls for.
            // getNextStartedActivity consumes each intent, so the value is kept from the call that
            // found it.
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            ConfigHelper.getInstance().setCertPassed(false);
        }
    }

    /**
     * Keeps the adapter's order, so an assert on this list also checks the order of the products.
     */
    static List<Integer> types(List<DakaCamVipPayType> items) {
        List<Integer> types = new ArrayList<>();
        for (DakaCamVipPayType item : items) {
            types.add(item.type);
        }
        return types;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Exact 1080 by 400 specs give the list a fixed size, so its layout does not depend on the
     * host window.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }
}
