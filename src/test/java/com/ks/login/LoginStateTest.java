/*
 * Checks the login state that other modules reach through LoginRouter. Each test first performs a
 * real phone login: it requests an SMS code, reads the code the backend sent, logs in with it, and
 * waits until the router reports a user. Each test then ends that state in a different way: a
 * server error code, a token refresh followed by logout, or an account cancel followed by a
 * refresh. After each, it checks that LoginRouter and LoginManager agree.
 */
package com.ks.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.share.FreshProcess;
import com.dorbeno.share.MainLooper;
import com.ks.base.application.BaseApplication;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.LoginRouter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import app.cache.CacheUtil;
import backend.BackendServer;
import backend.LoginRoutes;
import exception.ApiException;

/**
 * The login state the other modules read through LoginRouter and the /login/service provider:
 * kept across restarts, refreshed, ended by the server's codes, by logout and by cancelling the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginStateTest {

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

    @Before
    public void agreeAndLogIn() throws Exception {
        FreshProcess.reset();
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        LoginManager.getInstance().clear();
        LoginViewModel login = new LoginViewModel();
        login.requestSmsCode("13600136000");
        // The backend records the code it sends for each number. waitFor blocks until that code
        // exists and returns it.
        String code = MainLooper.waitFor(() -> LoginRoutes.sentCode("13600136000"));
        login.loginWithPhone("13600136000", code);
        // Login completes asynchronously, so setup waits on the router rather than on the view
        // model.
        MainLooper.waitFor(() -> LoginRouter.isLoggedIn());
    }

    @Test
    public void loginIsKeptAcrossRestartsAndEndsOnExpiryCodes() throws Exception {
        String user = LoginRouter.getUserCode();
        // A second LoginManager, made through its non-public no-arg constructor, stands for the
        // instance a restarted process would build. It sees the same user only if the login was
        // stored, not just held in memory.
        Constructor<LoginManager> restart = LoginManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        LoginManager afterRestart = restart.newInstance();
        assertTrue(afterRestart.isLoggedIn());
        assertEquals(user, afterRestart.getUserCode());

        // Code 500 leaves the login in place. Code 401 logs out, marks the login expired and
        // empties the stored token.
        LoginRouter.handleErrorCode(500);
        assertTrue(LoginRouter.isLoggedIn());
        LoginRouter.handleErrorCode(401);
        assertFalse(LoginRouter.isLoggedIn());
        assertTrue(LoginManager.getInstance().isLoginExpired());
        assertTrue(CacheUtil.getStringValue("xs_login_token").isEmpty());
    }

    @Test
    public void serviceRefreshesTheTokenAndLogsOut() {
        assertTrue(LoginRouter.isPhoneBound());
        assertFalse(LoginRouter.isGuest());
        String token = CacheUtil.getStringValue("xs_login_token");
        LoginRouter.refreshToken();
        // Waits for the stored token to change, which shows the refresh obtained a new one; the
        // login holds through the refresh.
        MainLooper.waitFor(() -> !token.equals(CacheUtil.getStringValue("xs_login_token")));
        assertTrue(LoginRouter.isLoggedIn());

        LoginRouter.logout();
        assertFalse(LoginRouter.isLoggedIn());
    }

    @Test
    public void cancelledAccountExpiresOnTheNextRefresh() {
        List<String> answers = new ArrayList<>();
        LoginRouter.cancelAccount(new ApiSubscriber<Object>() {
            @Override
            public void onSuccess(Object data) {
                answers.add("cancelled");
            }

            @Override
            public void onFailure(ApiException e) {
                answers.add("failed " + e.code);
            }
        });
        MainLooper.waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("cancelled"), answers);

        // After the account is cancelled, it is the refresh that ends the login: the router
        // reports logged out and the manager marks the login expired.
        LoginRouter.refreshToken();
        MainLooper.waitFor(() -> !LoginRouter.isLoggedIn());
        assertTrue(LoginManager.getInstance().isLoginExpired());
    }
}
