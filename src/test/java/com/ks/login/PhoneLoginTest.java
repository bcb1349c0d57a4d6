/*
 * Exercises phone login and phone binding against the backend. Each SMS code is read from the
 * backend's record of what it sent, just as a user would read the message. Each test starts logged
 * out with privacy agreed and registers itself on the default EventBus, so BindPhoneEvent results
 * land in bound; the registration is dropped after every test. The login tests drive
 * PhoneLoginActivity's fields and buttons directly. The binding test first logs in through WeChat
 * to get an account without a phone, then goes through the prompt dialog and BindPhoneFragment.
 */
package com.ks.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dorbeno.share.FreshProcess;
import com.dorbeno.share.MainLooper;
import com.ks.base.R;
import com.ks.base.application.BaseApplication;
import com.ks.base.event.BindPhoneEvent;
import com.ks.base.privacy.PrivacyDialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cache.CacheUtil;
import backend.BackendServer;
import backend.LoginRoutes;

/**
 * Phone login with an SMS code the backend really sends and checks, and binding a phone to an
 * account that has none.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneLoginTest {

    private static BackendServer backend;
    /**
     * Collects the success flag of each BindPhoneEvent. JUnit builds a new instance for every
     * test, so the list always starts empty.
     */
    private final List<Boolean> bound = new ArrayList<>();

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
    public void agree() throws Exception {
        FreshProcess.reset();
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        LoginManager.getInstance().clear();
        // Paired with the unregister in stopListening, so the subscriber from a finished test is
        // never called by a later one.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBindPhone(BindPhoneEvent event) {
        bound.add(event.success);
    }

    @Test
    public void smsCodeLogsInAndFinishesWithOk() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The agreement box is ticked before tapping login, and the activity finishing is the sign
        // that the login completed.
        String code = requestCode(screen, "13800138000");
        type(screen, R.id.editText_code, code);
        ((CheckBox) screen.findViewById(R.id.phone_login_check_box)).setChecked(true);
        screen.findViewById(R.id.phone_login_start).performClick();
        MainLooper.waitFor(screen::isFinishing);

        // A successful login finishes with RESULT_OK, records login type 1, marks the phone as
        // bound and stores a token.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals(1, LoginManager.getInstance().getLoginType());
        assertTrue(LoginManager.getInstance().isPhoneBound());
        assertFalse(CacheUtil.getStringValue("xs_login_token").isEmpty());
    }

    @Test
    public void wrongNumberOrCodeGetsTheMessageAndNoLogin() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // A number that fails the local check gets the hint toast, and the backend never sees a
        // code request for it.
        type(screen, R.id.editText_num, "23800138000");
        screen.findViewById(R.id.get_code_btn).performClick();
        assertEquals(screen.getString(R.string.dakacam_login_input_right_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("/a/user/sendPhoneCode").stream().noneMatch(r -> "23800138000".equals(r.param("phone"))));

        String code = requestCode(screen, "13900139000");
        // Picks a code certain to differ from the real one: 0000, or 1111 when the real code
        // happens to be 0000.
        type(screen, R.id.editText_code, code.equals("0000") ? "1111" : "0000");
        ((CheckBox) screen.findViewById(R.id.phone_login_check_box)).setChecked(true);
        screen.findViewById(R.id.phone_login_start).performClick();
        // The rejection arrives as a toast after the server round trip, so the test waits for its
        // text. The screen stays open and nobody is logged in.
        MainLooper.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertFalse(screen.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void accountWithoutPhoneBindsOne() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginViewModel weChat = new LoginViewModel();
        // WeChat login on its own leaves the account without a phone, which is the precondition
        // for the bind prompt.
        weChat.loginWithWechat("wx-code-bind");
        MainLooper.waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertFalse(LoginManager.getInstance().isPhoneBound());

        // With a null callback, the prompt shows a dialog. Its confirm button adds
        // BindPhoneFragment under that tag, which appears after an idle.
        new LoginServiceImpl().promptBindPhone(host, null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BindPhoneFragment bind = (BindPhoneFragment) host.getSupportFragmentManager().findFragmentByTag("BindPhoneFragment");
        assertNotNull(bind);
        type(bind.getView(), R.id.editText_num, "13700137000");
        bind.getView().findViewById(R.id.get_code_btn).performClick();
        String code = MainLooper.waitFor(() -> LoginRoutes.sentCode("13700137000"));
        type(bind.getView(), R.id.editText_code, code);
        bind.getView().findViewById(R.id.start_bind_phone).performClick();
        // Binding reports its result through EventBus. Success is shown by a single event with
        // success true, a bound phone, and the login still kept.
        MainLooper.waitFor(() -> !bound.isEmpty());

        assertEquals(List.of(true), bound);
        assertTrue(LoginManager.getInstance().isPhoneBound());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    /** Types the number, asks for a code and reads it as the user reads the text message. */
    private static String requestCode(PhoneLoginActivity screen, String phone) {
        // Runs two seconds of pending main-looper work before typing, then returns the code the
        // backend recorded for this number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(screen, R.id.editText_num, phone);
        screen.findViewById(R.id.get_code_btn).performClick();
        return MainLooper.waitFor(() -> LoginRoutes.sentCode(phone));
    }

    /**
     * The two overloads differ only in where the field is looked up: in an activity, or under a
     * fragment's root view.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
