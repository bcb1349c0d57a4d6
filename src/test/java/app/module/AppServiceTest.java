/*
 * Starts a local backend once per class and loads the remote config from it, then checks what
 * AppServiceHelper returns. It also checks that the cert-passed flag round-trips, and that a
 * warm-start ad screen opens and then closes by itself.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;

import com.ks.app.ui.DakaCamHotAdActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.ui.ContactUsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;
import support.AppConfig;

/** /app/service as other modules call it through AppServiceHelper: answers from the remote config. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppServiceTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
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
    public void answersComeFromTheConfig() {
        // Must run before the assertions, because every expected value comes from the config the
        // backend serves.
        AppConfig.load(backend, true);

        assertEquals(Collections.singletonList(0), AppServiceHelper.getSafeCheckArray());
        assertEquals(Arrays.asList("kuaishou", "douyin"), AppServiceHelper.getPlatformIcons());
        assertEquals("example_wechat", AppServiceHelper.getWechat());
        assertEquals(720, AppServiceHelper.getResolution());
        assertTrue(AppServiceHelper.isDebugMode());
        assertTrue(AppServiceHelper.isSkipGuide());
        assertTrue(AppServiceHelper.isShowAlbum());
    }

    @Test
    public void firstRunFlagFollowsTheCertState() {
        // Setting true and then false proves the helper reads the current state each time rather
        // than a value it kept.
        ConfigHelper.getInstance().setCertPassed(true);
        assertTrue(AppServiceHelper.isCertPassed());
        ConfigHelper.getInstance().setCertPassed(false);
        assertFalse(AppServiceHelper.isCertPassed());
    }

    @Test
    public void warmStartShowsTheAdScreenWhichClosesWithoutAdService() {
        ContactUsActivity current = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        AppServiceHelper.showHotAd(current);
        // Robolectric records started intents instead of launching them, so the test builds the ad
        // activity itself from this intent.
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertEquals(DakaCamHotAdActivity.class.getName(), intent.getComponent().getClassName());

        DakaCamHotAdActivity ad = Robolectric.buildActivity(DakaCamHotAdActivity.class, intent).setup().get();
        // Polls until the ad activity finishes by itself, since no ad service is present to keep
        // it open.
        waitUntil(ad::isFinishing);
    }
}
