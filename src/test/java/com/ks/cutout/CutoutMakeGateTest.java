/*
 * Runs the make gate with ads that never fill: it opens the VIP template at position 1, checks
 * that its config was unpacked, expects the cashier on make and no started activity, then closes
 * both sheets. It then opens the free template at position 0, whose make must start the picker
 * directly with template 101.
 */
package com.ks.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.ks.app.ui.MainActivity;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.ui.CutoutTemplateDetailFragment;
import com.ks.cutout.ui.DakaCamCutSelectActivity;
import com.syridor.common.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import adstandin.AdStandIn;

/**
 * A logged-in user taps a template on the cutout tab: its zip is fetched and unpacked, then the
 * detail sheet's make button sends a VIP template to the cashier and, with no reward ad ready, a
 * free one straight to the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CutoutMakeGateTest extends CutoutGateSupport {

    @Test
    public void vipTemplateGoesToTheCashierAndAFreeOneWithoutAnAdToThePicker() {
        // Set before the main screen is built, so no reward ad ever loads.
        AdStandIn.mode = AdStandIn.Mode.NO_FILL;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CutoutTemplateDetailFragment vip = openDetail(main, 1);
        // The unpacked config.json under template/102 shows the download and unpack finished
        // before make is pressed.
        assertTrue(new File(StorageUtil.getOrCreateExternalDir(main, "template"), "102/result/config.json").isFile());
        vip.getView().findViewById(R.id.fragment_detail_make).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("CashierFragment") != null);
        // getNextStartedActivity pops queued intents; null means the VIP make started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CashierFragment")).dismissAllowingStateLoss();
        vip.dismissAllowingStateLoss();
        // Waiting for the old sheet's tag to clear keeps openDetail, which looks up the same tag,
        // from returning the VIP sheet again.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("CutoutDetailFragment") == null);

        CutoutTemplateDetailFragment free = openDetail(main, 0);
        free.getView().findViewById(R.id.fragment_detail_make).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(DakaCamCutSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the tapped template as the TemplateEntity extra; 101 is the free
        // template at position 0.
        assertEquals(101, ((DakaCamCutEntity) picker.getSerializableExtra("TemplateEntity")).id);
    }
}
