/*
 * Shows the reward/VIP dialog on a ContactUsActivity with a listener that records which callback
 * ran, clicks one button per test and checks the recorded list. The confirm button must dismiss
 * the dialog and call only onDismiss. The cancel button must call only onCancel.
 */
package com.ks.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ks.base.R;
import com.ks.base.ui.ContactUsActivity;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.common.ui.RewardVipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The reward/VIP gate: Pro goes to onDismiss (the cashier), the video button to onCancel. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RewardVipDialogTest {

    private final ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
    /**
     * A new list for each test instance, since JUnit creates one instance per test, so each
     * assertion compares the complete call history.
     */
    private final List<String> calls = new ArrayList<>();
    private final DialogCallback listener = new DialogCallback() {
        @Override
        public void onCancel() {
            calls.add("reward video");
        }

        @Override
        public void onDismiss() {
            calls.add("pay");
        }
    };

    @Test
    public void proButtonLeadsToPayment() {
        RewardVipDialog dialog = RewardVipDialog.create(activity).setListener(listener);
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Comparing the whole list also proves onCancel was not called.
        assertEquals(List.of("pay"), calls);
    }

    @Test
    public void videoButtonLeadsToTheRewardVideo() {
        RewardVipDialog dialog = RewardVipDialog.create(activity).setListener(listener);
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Only the callback is checked here; whether the dialog closes is not asserted.
        assertEquals(List.of("reward video"), calls);
    }
}
