/*
 * Starts MainActivity under Robolectric against a local BackendServer and follows the upgrade
 * check it triggers. That covers the update request, the package download into files/update, the
 * upgrade dialog, and what its confirm and cancel buttons do. Setup turns off the main screen's
 * interstitial and marks privacy consent, so the delayed init runs as it does after agreement.
 * Tests change the /a/base2/update answer with route or failNext, find the dialog by its title,
 * and check started intents, toasts, files, the process state and recorded download requests. One
 * test calls IUpgradeService through ARouter for a manual check.
 */
package com.ks.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ks.app.ui.MainActivity;
import com.ks.base.R;
import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.IUpgradeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.cache.CacheUtil;
import backend.BackendServer;

/**
 * The upgrade check that MainActivity runs through /upgrade/service, against the backend stand-in
 * (its newest release is 1.5.0; the app is 1.4.19).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpgradeCheckTest {

    private static final String UPDATE = "/a/base2/update";
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // A fresh server for each test, so routes and failures set by one test never carry over.
        backend = new BackendServer();
        backend.start();
        // No interstitial on the main screen here: this test is about the upgrade dialog.
        adstandin.AdStandIn.reset();
        adstandin.AdStandIn.mode = adstandin.AdStandIn.Mode.NO_FILL;
        // MainActivity comes after the privacy consent, which runs the delayed start (downloader).
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void newerVersionDownloadsThenConfirmOpensInstaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpgradeDialog();

        // The dialog text and the cancel label come from the default update answer, which is an
        // optional upgrade.
        assertEquals("1. 新增模板\n2. 修复已知问题", text(dialog, R.id.tv_content));
        assertEquals(main.getString(com.syridor.upgrade.R.string.dakacam_upgrade_cancel), text(dialog, R.id.tv_cancel));
        // The package is stored as apk_ plus the version under files/update. It must match, byte
        // for byte, the file the backend serves.
        File apk = new File(main.getFilesDir(), "update/apk_1.5.0");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/upgrade/app-release.apk")), Files.readAllBytes(apk.toPath()));

        // With the install permission granted, confirm goes straight to the installer.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is exposed through the app's FileProvider as a content URI, and the read
        // grant flag lets the installer open it.
        assertEquals("content://com.dorbeno.bbx.fileprovider/update/apk_1.5.0", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installWithoutUnknownSourcesPermissionOpensThatSetting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpgradeDialog();
        // Without permission to install unknown apps, confirm opens that setting for this package
        // instead of the installer.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        assertEquals("package:com.dorbeno.bbx", next.getData().toString());
    }

    @Test
    public void cancellingOptionalUpgradeKeepsAppButForcedUpgradeExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForUpgradeDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(main.isFinishing());

        // From here the update answer is forced: constraint true, with a download URL for version
        // 1.5.0 on this backend.
        backend.route(UPDATE, request -> {
            JsonObject answer = backend.data("upgrade/update").getAsJsonObject();
            answer.addProperty("update", true);
            answer.addProperty("constraint", true);
            answer.addProperty("download_url", backend.baseUrl() + "upgrade/download?version=1.5.0");
            return answer;
        });
        // A second MainActivity runs a new check against the forced answer.
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForUpgradeDialog();
        // For a forced upgrade the cancel button reads exit. Pressing it finishes the activity and
        // kills the process.
        assertEquals(forced.getString(com.syridor.upgrade.R.string.dakacam_upgrade_exit), text(dialog, R.id.tv_cancel));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(forced.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void staleDownloadFlagOfAnotherVersionDownloadsAgain() {
        // A package downloaded for an earlier release left the flag set; the new one is not on disk.
        CacheUtil.putBooleanToDefault(UpgradeChecker.KEY_DOWNLOAD_SUCCESS, true);
        // The flag alone does not count as the package being present. With no apk_1.5.0 on disk,
        // the check downloads it again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForUpgradeDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(new File(main.getFilesDir(), "update/apk_1.5.0").exists());
        assertFalse(backend.requests("/upgrade/download").isEmpty());
    }

    @Test
    public void checkByHandReportsLatestVersionOrFailure() {
        // An answer with update false means the app is already current.
        backend.route(UPDATE, request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("update", false);
            return answer;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IUpgradeService service = ARouter.getInstance().navigation(IUpgradeService.class);
        // This call reports its outcome in a toast, which the waits below look for.
        service.checkUpgrade(main, false);
        waitUntil(() -> main.getString(com.syridor.upgrade.R.string.dakacam_upgrade_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // Reading the flag with a default of true shows that it was written as false, not just
        // left unset.
        assertFalse(CacheUtil.getBooleanFromDefault(UpgradeChecker.KEY_DOWNLOAD_SUCCESS, true));
        assertTrue(backend.requests("/upgrade/download").isEmpty());

        // A 500 on the update request makes the same call show the check-failed toast.
        backend.failNext(UPDATE, 500, "server error");
        service.checkUpgrade(main, false);
        waitUntil(() -> main.getString(com.syridor.upgrade.R.string.dakacam_upgrade_check_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Scans every shown dialog rather than only the latest, and matches the upgrade title, so a
     * dialog shown later does not hide the upgrade one. The array carries the match out of the
     * lambda.
     */
    private static Dialog waitForUpgradeDialog() {
        Dialog[] found = new Dialog[1];
        String upgradeTitle = RuntimeEnvironment.getApplication().getString(com.syridor.upgrade.R.string.dakacam_upgrade_new_version);
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView title = dialog.findViewById(R.id.tv_title);
                if (dialog.isShowing() && title != null && upgradeTitle.contentEquals(title.getText())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // Up to 200 rounds of 500 ms looper time and 60 ms real sleep before failing: 100 s of
        // looper clock at most.
        for (int i = 0; i < 200; i++) {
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
