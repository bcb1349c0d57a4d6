/*
 * Each test starts a fresh backend and an about screen, asks CertManager for the real-name dialog,
 * and then walks the certification through the SDK screens. It does this by taking the intent each
 * screen starts and building the next screen from it. certifyUpToLiveness chains openIdCardPage
 * and fillIdCardPage, then the liveness pre-screen with camera permission granted or denied, then
 * the liveness screen. The tests then wait for the result dialog and check the requests the
 * backend recorded, overriding the key route per test to break the flow in different ways. Every
 * wait pumps the paused main looper, because replies arrive on other threads.
 */
package com.ks.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.labcv.bytedcertsdk.activities.FaceLivePreActivity;
import com.bytedance.labcv.bytedcertsdk.activities.FaceLiveSDKActivity;
import com.bytedance.labcv.bytedcertsdk.activities.SDKWebActivity;
import com.bytedance.labcv.bytedcertsdk.utils.PermissionUtils;
import com.google.gson.JsonObject;
import com.ks.app.ui.DakaCamAboutActivity;
import com.ks.base.R;
import com.ks.base.application.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Real-name certification from a screen the server asked it on: the dialog, the keys from the app
 * server, the SDK's ID-card page, the signed token and auth requests to the cloud stand-in, the
 * liveness screens, then the result dialog and the report to the app server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RealNameCertTest {

    /**
     * The number the passing flow uses; the failure test uses one that differs only in its last
     * character and expects the server's mismatch message.
     */
    private static final String VALID_ID = "11010519491231002X";
    /**
     * Created anew before each test, so routes overridden in one test don't carry over.
     */
    private BackendServer backend;
    private BaseActivity screen;

    @Before
    public void start() throws Exception {
        backend = new BackendServer();
        backend.start();
        // The screen that owns the certification dialogs and records the activities started from
        // it.
        screen = Robolectric.buildActivity(DakaCamAboutActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void certificationPassesAndIsReportedToServer() {
        // The returned path points at the liveness video in the cache; the last step waits until
        // the flow has deleted that file.
        String video = certifyUpToLiveness("张三", VALID_ID, true);

        Dialog result = waitForDialog(screen.getString(R.string.custom_cert_success));
        assertEquals(screen.getString(R.string.custom_cert_result_succ), text(result, R.id.tv_content));
        // The report is sent after the result dialog appears, on another thread, so the test waits
        // for it instead of reading it at once.
        waitUntil(() -> !backend.requests("/a/user/realNameCertQuery").isEmpty());
        BackendServer.Request report = backend.requests("/a/user/realNameCertQuery").get(0);
        assertFalse(report.param("bytedToken").isEmpty());
        // The realNameCert request must carry the name and the ID number typed on the ID-card
        // page.
        BackendServer.Request ocr = backend.requests("/a/user/realNameCert").get(0);
        assertEquals("张三", ocr.param("realName"));
        assertEquals(VALID_ID, ocr.param("idCard"));
        waitUntil(() -> !new File(video).exists());
    }

    @Test
    public void failedLivenessShowsTheReasonAndStillReports() {
        certifyUpToLiveness("张三", "110105194912310021", true);

        Dialog result = waitForDialog(screen.getString(R.string.custom_cert_fail));
        // The failure text joins the fail string with CODE 50001 and the message from the server's
        // answer.
        assertEquals(screen.getString(R.string.custom_cert_result_fail) + ", CODE:50001, MSG:ID number does not match the person",
                text(result, R.id.tv_content));
        waitUntil(() -> !backend.requests("/a/user/realNameCertQuery").isEmpty());
    }

    @Test
    public void refusedCameraEndsWithFailureDialog() {
        // With the camera denied, the pre-screen finishes and the helper returns null, yet the
        // flow must still end in the failure dialog.
        certifyUpToLiveness("张三", VALID_ID, false);

        Dialog result = waitForDialog(screen.getString(R.string.custom_cert_fail));
        // Only the prefix is checked, because the code that follows is not fixed by this test.
        assertTrue(text(result, R.id.tv_content).startsWith(screen.getString(R.string.custom_cert_result_fail) + ",CODE:"));
    }

    @Test
    public void keysTheCloudRejectsShowOcrErrorAndNoLiveness() {
        // The key reply keeps the stored cert/tos data but carries an access key, secret and token
        // the cloud does not accept.
        backend.route("/a/volcano/ksSts", request -> {
            JsonObject keys = backend.data("cert/tos").getAsJsonObject();
            keys.addProperty("ak", "AKLTnot-issued");
            keys.addProperty("sk", "wrong");
            keys.addProperty("stsToken", "none");
            return keys;
        });
        fillIdCardPage(openIdCardPage(), "张三", VALID_ID);

        waitForDialog(screen.getString(R.string.base_dialog_tip), screen.getString(R.string.cert_ocr_error));
        // After the OCR error, no further activity, such as the liveness pre-screen, may have been
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void keyRequestFailureShowsInfoError() {
        // Only the next key request answers 500.
        backend.failNext("/a/volcano/ksSts", 500, "server error");
        CertManager.getInstance().showRealNameDialog(screen, "请先完成实名认证");
        Dialog ask = waitForDialog(screen.getString(R.string.base_dialog_tip), "请先完成实名认证");
        // Confirming the prompt is what triggers the key request.
        ask.findViewById(R.id.tv_know).performClick();

        waitForDialog(screen.getString(R.string.base_dialog_tip), screen.getString(R.string.cert_info_error));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void keysWithoutAnAccessKeyStopBeforeTheIdCardPage() {
        // The stored cert/tos data is returned unchanged; for this data the flow must stop with
        // the custom_no_ak_sk toast and open no page.
        backend.route("/a/volcano/ksSts", request -> backend.data("cert/tos"));
        CertManager.getInstance().showRealNameDialog(screen, "请先完成实名认证");
        waitForDialog(screen.getString(R.string.base_dialog_tip), "请先完成实名认证").findViewById(R.id.tv_know).performClick();

        waitUntil(() -> screen.getString(R.string.custom_no_ak_sk).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingIdCardPageShowsOcrError() {
        SDKWebActivity page = openIdCardPage();
        // Going back from the ID-card page without submitting counts as an OCR failure.
        page.onBackPressed();

        waitForDialog(screen.getString(R.string.base_dialog_tip), screen.getString(R.string.cert_ocr_error));
        assertTrue(page.isFinishing());
        // Leaving the page early must send no realNameCert request.
        assertTrue(backend.requests("/a/user/realNameCert").isEmpty());
    }

    /** Runs the flow to the liveness screen's start; returns the liveness video's path. */
    private String certifyUpToLiveness(String name, String idNumber, boolean cameraAllowed) {
        // Submitting the page finishes it; the next started intent must be the liveness
        // pre-screen.
        fillIdCardPage(openIdCardPage(), name, idNumber);

        // waitForStart consumes whatever intent was started next, so this must be the first start
        // after the ID-card page.
        Intent pre = waitForStart(screen);
        assertEquals(FaceLivePreActivity.class.getName(), pre.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // Permission is set before the pre-screen is built, because with the camera granted the
        // pre-screen starts the liveness screen during its setup.
        if (cameraAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        FaceLivePreActivity preScreen = Robolectric.buildActivity(FaceLivePreActivity.class, pre).setup().get();
        if (!cameraAllowed) {
            // No real permission prompt runs here, so the denial result is delivered to the
            // pre-screen by hand.
            preScreen.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(preScreen.isFinishing());
            return null;
        }
        Intent live = shadowOf(preScreen).getNextStartedActivity();
        assertEquals(FaceLiveSDKActivity.class.getName(), live.getComponent().getClassName());
        // The pre-screen marks in the intent that camera permission was already granted.
        assertTrue(live.getBooleanExtra("already_has_permission", false));
        Activity liveScreen = Robolectric.buildActivity(FaceLiveSDKActivity.class, live).setup().get();
        // The one-element array lets the lambda keep the listing; the wait needs exactly one
        // bytedcert_live_ file in the cache, and that file's path is returned.
        File[][] videos = new File[1][];
        waitUntil(() -> (videos[0] = liveScreen.getCacheDir().listFiles((dir, file) -> file.startsWith("bytedcert_live_"))).length == 1);
        return videos[0][0].getPath();
    }

    private SDKWebActivity openIdCardPage() {
        // A null message makes the dialog show the default custom_dialog_need_cert_localvideo
        // text, which the next line waits for.
        CertManager.getInstance().showRealNameDialog(screen, null);
        Dialog ask = waitForDialog(screen.getString(R.string.base_dialog_tip), screen.getString(R.string.custom_dialog_need_cert_localvideo));
        ask.findViewById(R.id.tv_know).performClick();

        Intent web = waitForStart(screen);
        assertEquals(SDKWebActivity.class.getName(), web.getComponent().getClassName());
        // The web_url extra must point at the local server over HTTPS.
        assertTrue(web.getStringExtra("web_url").startsWith("https://127.0.0.1:"));
        return Robolectric.buildActivity(SDKWebActivity.class, web).setup().get();
    }

    private static void fillIdCardPage(SDKWebActivity page, String name, String idNumber) {
        ((EditText) page.findViewById(android.R.id.text1)).setText(name);
        ((EditText) page.findViewById(android.R.id.text2)).setText(idNumber);
        // The page's fields and its submit button are found by the platform ids text1, text2 and
        // button1; submitting must finish the page.
        page.findViewById(android.R.id.button1).performClick();
        assertTrue(page.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog waitForDialog(String title) {
        // Matches on the title alone and accepts any content.
        return waitForDialog(title, null);
    }

    /** The showing dialog with this title (and content, when given). */
    private static Dialog waitForDialog(String title, String content) {
        // Dialogs are told apart by the text in their clip_max_duration_tip view (the title) and
        // their tv_content view; only dialogs still showing count, and the first match among all
        // dialogs shown so far is returned.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView titleView = dialog.findViewById(R.id.clip_max_duration_tip);
                TextView contentView = dialog.findViewById(R.id.tv_content);
                if (dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())
                        && (content == null || content.contentEquals(contentView.getText()))) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        // Each check consumes one intent from the shadow's queue and returns the first one
        // started, whatever its target.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // 200 rounds of 500 ms looper idling plus 60 ms real sleep allow about 100 seconds of
        // looper time and at least 12 seconds of real time.
        for (int i = 0; i < 200; i++) {
            // Advancing the paused looper runs delayed main-thread posts such as dialog shows; the
            // sleep gives network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
