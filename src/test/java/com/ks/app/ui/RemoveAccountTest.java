/*
 * A single test creates a logged-in user from scratch, then drives the account-removal screen and
 * its confirm dialog. Login uses the SMS route: a code is requested for a phone number, and the
 * code the backend reports as sent is fed back into loginWithPhone. The checks run only after the
 * removal screen has finished. They cover the local login state and the number of cancel requests
 * the backend logged.
 */
package com.ks.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.dorbeno.share.FreshProcess;
import com.dorbeno.share.MainLooper;
import com.ks.base.R;
import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.LoginRouter;
import com.ks.login.LoginManager;
import com.ks.login.LoginViewModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginRoutes;

/**
 * Delete account: the confirm dialog sends the cancel request through the login service; the
 * account is gone at the server and the user is logged out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoveAccountTest {

    /**
     * Shared by the one test; started before it and stopped after it.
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
    public void confirmingRemovesTheAccountAndLogsOut() throws Exception {
        // These four steps set up app state before any login request is made: process reset,
        // privacy agreement, delayed init, and clearing the login manager.
        FreshProcess.reset();
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        LoginManager.getInstance().clear();
        LoginViewModel login = new LoginViewModel();
        login.requestSmsCode("13700137000");
        // The code argument is itself a wait: MainLooper.waitFor returns it only once LoginRoutes
        // holds a code sent to that number, so login cannot start before requestSmsCode's request
        // has landed.
        login.loginWithPhone("13700137000", MainLooper.waitFor(() -> LoginRoutes.sentCode("13700137000")));
        // The removal screen is built only after login has completed on the main looper.
        MainLooper.waitFor(() -> LoginRouter.isLoggedIn());

        DakaCamRemoveAccountActivity screen = Robolectric.buildActivity(DakaCamRemoveAccountActivity.class).setup().get();
        screen.findViewById(com.ks.app.R.id.btn_account_remove).performClick();
        // The dialog opened by the removal button is the newest one; its confirm view id comes
        // from the base module's R, unlike the button's id from the app module.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        // The screen finishing marks the end of the removal flow; checking the login state or the
        // backend log earlier could see the request still in flight.
        MainLooper.waitFor(screen::isFinishing);
        assertFalse(LoginRouter.isLoggedIn());
        // Exactly one cancel request is expected, so a repeated call would fail here.
        assertEquals(1, backend.requests("/a/user/cancelAccount").size());
    }
}
