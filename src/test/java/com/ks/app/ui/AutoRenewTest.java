/*
 * Tests the auto-renew page against a local BackendServer. open builds DakaCamSubscribeActivity
 * and waits until the server's answer makes either the info layout or the empty layout visible.
 * stopSubscription confirms the cancel through the dialog, which sends /a/pay/unSign. The tests
 * then check the request count, the toast, whether the page finishes, and what a reopened page
 * shows.
 */
package com.ks.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ks.app.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The auto-renew page shows the server's subscription and cancels it there. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutoRenewTest {
    private static final String UNSIGN = "/a/pay/unSign";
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

    @Test
    public void cancellingTheSubscriptionStopsIt() {
        DakaCamSubscribeActivity page = open();
        assertEquals("Pro monthly", ((TextView) page.findViewById(R.id.subscribe_name)).getText().toString());
        assertEquals("18.00", ((TextView) page.findViewById(R.id.subscribe_price)).getText().toString());

        // The request count is read before the cancel because the server, and its record of
        // requests, is shared by the whole class.
        int before = backend.requests(UNSIGN).size();
        stopSubscription(page);
        waitUntil(page::isFinishing);
        assertEquals(page.getString(R.string.main_subscribe_cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.requests(UNSIGN).size());

        // Reopening fetches the subscription again. The empty layout showing, with the info layout
        // gone, shows that the server recorded the cancel.
        DakaCamSubscribeActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.subscribe_empty_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.subscribe_info_layout).getVisibility());
    }

    @Test
    public void refusedCancelKeepsThePage() {
        backend.failNext(UNSIGN, 500, "try again later");
        DakaCamSubscribeActivity page = open();
        int before = backend.requests(UNSIGN).size();
        stopSubscription(page);
        // The test waits for the request first and then for the latest dialog to close, so the
        // check that the page stays open comes after the failed answer was handled.
        waitUntil(() -> backend.requests(UNSIGN).size() > before);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
    }

    private static DakaCamSubscribeActivity open() {
        DakaCamSubscribeActivity page = Robolectric.buildActivity(DakaCamSubscribeActivity.class).setup().get();
        // Loading counts as done once either layout turns visible, whichever one the server's
        // answer selects.
        waitUntil(() -> page.findViewById(R.id.subscribe_info_layout).getVisibility() == View.VISIBLE
                || page.findViewById(R.id.subscribe_empty_layout).getVisibility() == View.VISIBLE);
        return page;
    }

    private static void stopSubscription(DakaCamSubscribeActivity page) {
        page.findViewById(R.id.subscribe_cancel).performClick();
        // Idling shows the confirmation dialog that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's cancel button is the one that stops the subscription.
        dialog.findViewById(com.ks.base.R.id.tv_cancel).performClick();
    }
}
