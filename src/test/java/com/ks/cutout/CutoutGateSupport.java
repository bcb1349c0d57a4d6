/*
 * Puts each cutout make-gate test into one starting state: a test backend whose upgrade answer
 * reports no newer app version, the app config loaded and privacy consent given so the delayed
 * start runs, and a logged-in user. Subclasses then call openDetail to tap a template of the first
 * channel and wait for its detail sheet, and offerRewardAd to press make on that sheet and collect
 * the reward offer dialog. offerRewardAd needs the sheet that openDetail returned, since it reads
 * that sheet's view.
 */
package com.ks.cutout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ks.adconfig.AdConfigManager;
import com.ks.app.ui.MainActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.LoginRouter;
import com.ks.common.ui.RewardVipDialog;
import com.ks.cutout.ui.CutoutTemplateDetailFragment;
import com.ks.login.LoginViewModel;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import adstandin.AdStandIn;
import backend.BackendServer;
import backend.LoginRoutes;
import support.AppConfig;

/**
 * A logged-in user on the cutout tab after the privacy consent (ads config fetched, downloader
 * started), as the make-gate tests start; one test a class, as each test class is a fresh process.
 */
public abstract class CutoutGateSupport {
    /**
     * Shared by every test of a subclass; created and started in startBackend, stopped after the
     * class.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        // the installed version is the newest: no upgrade dialog over the main screen
        backend.route("/a/base2/update", request -> {
            // Each upgrade request takes the stored answer and overwrites its new_version before
            // returning it.
            JsonObject answer = backend.data("upgrade/update").getAsJsonObject();
            answer.addProperty("new_version", "1.4.19");
            return answer;
        });
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void loggedInAfterConsent() {
        // Reset before the delayed start below initialises the ad SDKs, so the ad objects a test
        // inspects come from this setup.
        AdStandIn.reset();
        // as the launch screen does: the config (with the ad SDKs' app ids) before the consent
        AppConfig.load(backend, true);
        PrivacyDialogHelper.markPrivacyAgreed();
        ((BaseApplication) RuntimeEnvironment.getApplication()).dispatchDelayInit();
        // Setup blocks until the ad config has a cutout reward option and the GDT manager is
        // initialised, so no test starts while either is still pending.
        waitUntil(() -> AdConfigManager.getInstance().getCutoutRewardOption() != null && GDTADManager.getInstance().isInitialized());
        // A login can outlive a test, so the SMS login runs only when no user is logged in yet.
        if (!LoginRouter.isLoggedIn()) {
            LoginViewModel login = new LoginViewModel();
            login.requestSmsCode("13700137000");
            // A one-slot array lets the lambda below store the code it finds, since a Java lambda
            // can't assign a local variable.
            String[] code = new String[1];
            waitUntil(() -> (code[0] = LoginRoutes.sentCode("13700137000")) != null);
            login.loginWithPhone("13700137000", code[0]);
            // The login completes asynchronously; waiting here means every test starts logged in.
            waitUntil(LoginRouter::isLoggedIn);
        }
    }

    /** Taps the template at position of the first channel and waits for its detail sheet. */
    static CutoutTemplateDetailFragment openDetail(MainActivity main, int position) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("cut_out_tag");
        Fragment[] list = new Fragment[1];
        // A ViewPager2 page fragment is tagged "f" plus its item id, so "f11" is the page of the
        // channel with id 11, the first channel.
        waitUntil(() -> (list[0] = tab.getChildFragmentManager().findFragmentByTag("f11")) != null && list[0].getView() != null);
        RecyclerView grid = list[0].getView().findViewById(R.id.recyclerview);
        // Waits for all three templates of the first channel and for the holder at position to be
        // laid out, since findViewHolderForAdapterPosition gives null for a position not yet
        // bound.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 3
                && grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        CutoutTemplateDetailFragment[] detail = new CutoutTemplateDetailFragment[1];
        // the zip is fetched, checked and unpacked first
        waitSeconds(30, () -> (detail[0] = (CutoutTemplateDetailFragment) main.getSupportFragmentManager()
                .findFragmentByTag("CutoutDetailFragment")) != null && detail[0].getView() != null);
        return detail[0];
    }

    /**
     * Keeps calling waitUntil until the given seconds pass: each AssertionError from a wait that
     * gave up is swallowed while time remains, and one last waitUntil after the deadline lets a
     * real failure surface. For 30 seconds, end is now plus 30000 ms; seconds * 1000L is long
     * arithmetic.
     */
    private static void waitSeconds(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                waitUntil(condition);
                return;
            } catch (AssertionError notYet) {
                // keep waiting until the deadline
            }
        }
        waitUntil(condition);
    }

    static RewardVipDialog offerRewardAd(MainActivity main, CutoutTemplateDetailFragment detail) {
        // A RewardVideoAD must exist before make is pressed, so the sheet has an ad to offer.
        waitUntil(() -> AdStandIn.last(RewardVideoAD.class) != null);
        detail.getView().findViewById(R.id.fragment_detail_make).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardVipDialog);
        // Nothing may have started yet: the offer dialog stands between make and the picker.
        assertNull(shadowOf(main).getNextStartedActivity());
        RewardVipDialog offer = (RewardVipDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        return offer;
    }
}
