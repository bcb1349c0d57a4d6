/*
 * Tests for SettingActivity's rows and the pages they lead to, each screen built through
 * Robolectric. Most tests load the normal config from the shared backend before building a screen,
 * and the account-manager test reloads it in cutout mode halfway through. The next helper pops the
 * oldest recorded started intent. Successive clicks in one test are therefore checked in the order
 * they happened, and a null result means nothing was started.
 */
package com.ks.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ks.app.R;
import com.ks.base.http.AppUrls;
import com.ks.base.ui.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import support.AppConfig;

/** Settings and the pages it leads to: about, debug info, account management, contribution. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsPagesTest {
    /**
     * Started once for the class, stopped after the last test.
     */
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
    public void settingsRowsOpenTheirPages() {
        AppConfig.load(backend, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_about_layout).performClick();
        // next() consumes this intent, so the privacy check below reads the privacy row's intent
        // and not the about row's.
        assertEquals(DakaCamAboutActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.setting_privacy_layout).performClick();
        Intent privacy = next(settings);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Compared with AppUrls rather than a literal, so the row stays tied to that source of the
        // policy URL.
        assertEquals(AppUrls.getPrivacyPolicyUrl(), privacy.getStringExtra("url"));
        settings.findViewById(R.id.setting_promotion_ambassador_layout).performClick();
        // This row's URL is checked as a literal, the value the normal config serves.
        assertEquals("https://recruit.example/doc", next(settings).getStringExtra("url"));
    }

    @Test
    public void customerServiceCopiesTheWechatIdWithoutWechatInstalled() {
        AppConfig.load(backend, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_customer_txt).performClick();
        // The dialog is shown through the paused main looper, so idling is needed before
        // getLatestDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();

        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no chat app to open, confirming copies the ID to the clipboard and then shows a
        // toast; both results are asserted.
        assertEquals("example_wechat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(settings.getString(R.string.main_setting_customer_wx_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountRowWithoutLoginOpensNoAccountPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_account_layout).performClick();
        // No user is logged in here, so the row starts no activity at all.
        assertNull(next(settings));
    }

    @Test
    public void fiveQuickTapsOnAboutOpenDebugInfo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        DakaCamAboutActivity about = Robolectric.buildActivity(DakaCamAboutActivity.class).setup().get();
        View debugButton = about.findViewById(R.id.showAppDebugInfo);
        // Four taps start nothing, which is checked right after the loop; the fifth tap opens the
        // debug page.
        for (int i = 0; i < 4; i++) {
            debugButton.performClick();
        }
        assertNull(next(about));
        debugButton.performClick();
        Intent debug = next(about);
        assertEquals(DakaCamDebugActivity.class.getName(), debug.getComponent().getClassName());

        // The intent produced by the fifth tap is reused to build the debug page, so it receives
        // the extras the about screen set.
        DakaCamDebugActivity info = Robolectric.buildActivity(DakaCamDebugActivity.class, debug).setup().get();
        // The channel text is compared with a fixed value for this build.
        assertEquals("cutout_oppo", ((TextView) info.findViewById(R.id.channelText)).getText().toString());
    }

    @Test
    public void accountManagerLeadsToAutoRenewOutsideCutoutMode() {
        AppConfig.load(backend, false);
        DakaCamAccountManagerActivity account = Robolectric.buildActivity(DakaCamAccountManagerActivity.class).setup().get();
        View autoRenew = account.findViewById(R.id.auto_subscribe_layout);
        assertEquals(View.VISIBLE, autoRenew.getVisibility());
        autoRenew.performClick();
        assertEquals(DakaCamSubscribeActivity.class.getName(), next(account).getComponent().getClassName());

        // A new activity is built after the cutout reload because the row's visibility is set when
        // the screen is created.
        AppConfig.load(backend, true);
        account = Robolectric.buildActivity(DakaCamAccountManagerActivity.class).setup().get();
        assertEquals(View.GONE, account.findViewById(R.id.auto_subscribe_layout).getVisibility());
    }

    @Test
    public void contributionPageClosesWithBack() {
        ContributionActivity page = Robolectric.buildActivity(ContributionActivity.class).setup().get();
        page.findViewById(R.id.con_btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Pops the shadow's oldest recorded started intent, or returns null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
