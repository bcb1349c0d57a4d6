/*
 * Drives the login dialog end to end under Robolectric with a paused main looper, so every step
 * that posts work is followed by an idle or a wait before anything is asserted. Each test starts
 * from a reset process with privacy agreed, delayed init run and login cleared. It then shows
 * LoginDialogFragment on a fresh host and finds it again by its "GuideLoginFragment" tag. Phone
 * login is simulated by handing a result back to the host. WeChat login is simulated by launching
 * WXEntryActivity with a response built here, after which the backend records the login request
 * the app sends.
 */
package com.ks.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.dorbeno.bbx.wxapi.WXEntryActivity;
import com.dorbeno.share.FreshProcess;
import com.dorbeno.share.MainLooper;
import com.dorbeno.share.WeChatApp;
import com.ks.base.R;
import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The login dialog as the start screen and the gated screens open it, and WeChat login through the
 * share module's WeChat gateway, with WeChat answering the app's wxapi.WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginDialogTest {

    private static BackendServer backend;
    /**
     * Rebuilt for every test after the login state is cleared, so no fragment from an earlier test
     * is still attached.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void agreeAndStart() throws Exception {
        // Every test starts from this same order of steps, ending with a new host, so each begins
        // logged out with privacy already agreed.
        FreshProcess.reset();
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        LoginManager.getInstance().clear();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void startupDialogHidesWeChatAndPassesPhoneLoginOn() {
        List<String> told = new ArrayList<>();
        LoginDialogFragment.showLoginFragment(host, LoginDialogFragment.MODE_STARTUP, new LoginCallback() {
            @Override
            public void onLoginCancelled() {
                told.add("cancelled");
            }

            @Override
            public void onLoginSucceeded() {
                told.add("succeeded");
            }
        });
        // In startup mode both the back button and the WeChat row are gone, which leaves the phone
        // button as the only way in.
        View root = shown().getView();
        assertEquals(View.GONE, root.findViewById(R.id.guide_login_back).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.login_layout_wechat).getVisibility());

        root.findViewById(R.id.one_key_login_btn).performClick();
        // The phone button starts PhoneLoginActivity for a result. Handing RESULT_OK back and
        // idling the looper is what makes the dialog report success and remove itself.
        ShadowActivity.IntentForResult phone = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), phone.intent.getComponent().getClassName());
        shadowOf(host).receiveResult(phone.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the success callback fires on this path; the cancel callback is never called.
        assertEquals(List.of("succeeded"), told);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("GuideLoginFragment"));
    }

    @Test
    public void weChatLoginAsksWeChatOnlyAfterAgreementThenLogsInWithItsCode() throws Exception {
        WeChatApp.install();
        // Mode 0 shows the WeChat row. The callback is null here, and the success path is still
        // expected to complete without it.
        LoginDialogFragment.showLoginFragment(host, 0, null);
        View root = shown().getView();
        root.findViewById(R.id.wx_login_btn).performClick();
        // With the agreement box unchecked, the WeChat button starts nothing, so the next started
        // intent is null.
        assertNull(nextStarted());

        ((CheckBox) root.findViewById(R.id.guide_login_check_box)).setChecked(true);
        root.findViewById(R.id.wx_login_btn).performClick();
        Intent auth = nextStarted();
        // Once the box is checked, the same click launches an intent into WeChat's package, and
        // that intent is the authorization request.
        assertEquals(WeChatApp.PACKAGE, auth.getComponent().getPackageName());

        // Launching WXEntryActivity with the intent from WeChatApp.answer stands in for WeChat
        // replying. The login then completes later, so the test waits until the dialog is gone
        // instead of idling only once.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(authorized("wx-code-1"))).setup();
        MainLooper.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("GuideLoginFragment") == null);

        assertTrue(LoginManager.getInstance().isLoggedIn());
        // This WeChat path records login type 2, whereas the phone login path records 1.
        assertEquals(2, LoginManager.getInstance().getLoginType());
        // The code carried in the response reaches the backend unchanged, as the wxCode parameter
        // of /a/user/login.
        assertEquals("wx-code-1", backend.requests("/a/user/login").get(0).param("wxCode"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledWeChatSignInLeavesTheDialogOpenUntilBack() throws Exception {
        WeChatApp.install();
        LoginDialogFragment.showLoginFragment(host, 0, null);
        View root = shown().getView();
        ((CheckBox) root.findViewById(R.id.guide_login_check_box)).setChecked(true);
        root.findViewById(R.id.wx_login_btn).performClick();

        // The response has no code and ERR_USER_CANCEL. The one-second idle runs the work the
        // cancel posts before the toast is read.
        SendAuth.Resp cancelled = authorized(null);
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(cancelled)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(host.getString(R.string.dakacam_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // After the failure toast the dialog stays open and nobody is logged in; only the back
        // button closes it.
        assertTrue(shown().getDialog().isShowing());

        root.findViewById(R.id.guide_login_back).performClick();
        assertNull(shown());
    }

    /**
     * Idles first so that pending fragment transactions commit, then returns the dialog by its
     * tag, or null once it has been removed.
     */
    private LoginDialogFragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginDialogFragment) host.getSupportFragmentManager().findFragmentByTag("GuideLoginFragment");
    }

    /**
     * Reads the application's shadow and consumes the intent it finds. Each call therefore returns
     * the next activity start, or null when none is pending.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds a successful SendAuth response carrying the given code. Callers change errCode for
     * other outcomes, as the cancel test does.
     */
    private static SendAuth.Resp authorized(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "com.dorbeno.bbx";
        return resp;
    }
}
