/*
 * With the default ad mode a reward ad loads, so making the free template at position 0 shows the
 * offer dialog. The test taps the dialog's tv_cancel button, drives the last reward ad through
 * complete and close, and expects the picker only then.
 */
package com.ks.cutout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ks.app.ui.MainActivity;
import com.ks.common.ui.RewardVipDialog;
import com.ks.cutout.ui.DakaCamCutSelectActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import adstandin.AdStandIn;

/** With a reward ad ready, a free template first offers it; watched to the end, it opens the picker. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CutoutRewardOfferTest extends CutoutGateSupport {

    @Test
    public void watchingTheOfferedAdToTheEndOpensThePicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RewardVipDialog offer = offerRewardAd(main, openDetail(main, 0));
        offer.findViewById(com.ks.base.R.id.tv_cancel).performClick();
        RewardVideoAD ad = AdStandIn.last(RewardVideoAD.class);
        // complete(true) comes before close(), and the picker intent is read only after the close.
        ad.complete(true);
        ad.close();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(DakaCamCutSelectActivity.class.getName(), picker.getComponent().getClassName());
    }
}
