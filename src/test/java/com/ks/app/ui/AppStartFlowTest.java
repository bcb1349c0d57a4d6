/*
 * Tests the cold start through AppStartActivity against a local BackendServer that serves the
 * config request, while the main looper is paused. Each test clicks through the privacy dialogs
 * that ShadowDialog reports. It then either waits for the next started activity or checks that the
 * launch screen is finishing. waitUntil is package-visible and static, and the other flow tests
 * import it for their own waits.
 */
package com.ks.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ks.base.R;
import com.ks.base.privacy.PrivacyDialogHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The cold start from the launcher: privacy consent, the config request, then the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartFlowTest {

    private static final String CONFIG = "/a/base2/config";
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

    @After
    public void resetBackend() {
        // Failures queued by one test and not used up would otherwise answer the next test's
        // config request.
        backend.clearFailures();
    }

    @Test
    public void agreeingFetchesConfigAndOpensMainScreen() {
        backend.route(CONFIG, request -> {
            JsonObject config = backend.data("config").getAsJsonObject();
            config.addProperty("cutoutType", true);
            return config;
        });
        AppStartActivity launch = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Dialog privacy = latestDialog();
        privacy.findViewById(R.id.tv_confirm).performClick();

        assertTrue(PrivacyDialogHelper.isPrivacyAgreed());
        // The next screen starts only after the config answer, which comes from another thread, so
        // the test polls for it.
        Intent next = waitForStart(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(backend.requests(CONFIG).isEmpty());
        assertTrue(launch.isFinishing());

        // Robolectric records the start without running it, so the main screen is built from the
        // recorded intent before its logo text is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView logo = main.findViewById(com.ks.app.R.id.main_logo);
        assertEquals(main.getString(R.string.main_name), logo.getText().toString());
    }

    @Test
    public void declineThenExitClosesTheApp() {
        AppStartActivity launch = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // The privacy dialog and the warning that follows a decline both use tv_cancel; the second
        // click on it exits the app.
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        Dialog warning = latestDialog();
        warning.findViewById(R.id.tv_cancel).performClick();

        assertTrue(launch.isFinishing());
        assertFalse(PrivacyDialogHelper.isPrivacyAgreed());
    }

    @Test
    public void configFailureShowsServerMessageThenCloses() {
        backend.failNext(CONFIG, 500, "server is down for maintenance", 4);
        AppStartActivity launch = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        latestDialog().findViewById(R.id.tv_confirm).performClick();

        // The alert is told apart from the privacy dialog by its tv_know button, and its content
        // must be the message body of the failed answer.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_know) != null;
        });
        Dialog alert = ShadowDialog.getLatestDialog();
        TextView content = alert.findViewById(R.id.tv_content);
        assertEquals("server is down for maintenance", content.getText().toString());
        alert.findViewById(R.id.tv_know).performClick();
        assertTrue(launch.isFinishing());
    }

    private static Dialog latestDialog() {
        // Idling first lets dialogs posted to the main looper show; the latest dialog must exist
        // and be showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Intent waitForStart(AppStartActivity activity) {
        // A one-element array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes each intent it returns.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; HTTP answers arrive from
     * other threads in between.
     */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            // Each round advances the looper's clock by 500 ms and runs what falls due, then
            // checks the condition, then sleeps 60 ms of real time. That allows up to 100 s of
            // looper time and at least 12 s of real time before the wait fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
