/*
 * Robolectric tests for MainActivity, run with a paused main looper against one in-process
 * BackendServer that the whole class shares. Before each test the config is loaded from that
 * server in the normal mode. A test may reload it in cutout mode, but only before it builds the
 * activity, because the screen reads the config during setup(). Assertions check view visibility,
 * the intent the shadow recorded as started next, and requests the backend logged. waitUntil
 * covers results that arrive through network or looper work.
 */
package com.ks.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ks.app.R;
import com.ks.app.view.DakaCamUiTabLayout;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.BackendServer;
import support.AppConfig;

/** The main screen: header, tabs from the config, the feedback entry and deep links to a tab. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenTest {
    /**
     * Static so that one server, started once, answers every test in the class; it must be running
     * before any AppConfig.load call.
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

    @Before
    public void loadConfig() {
        // Runs before every test, so each test starts from the non-cutout config whatever an
        // earlier test loaded.
        AppConfig.load(backend, false);
    }

    @Test
    public void headerAndTabsComeFromTheConfig() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        DakaCamUiTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The normal config gives three tabs; the cutout test below gets one from the same screen.
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_icon_custom).getVisibility());
        main.findViewById(R.id.main_setting_logo).performClick();
        // getNextStartedActivity removes the intent it returns, so each recorded start can be
        // checked only once.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cutoutConfigLeavesOneTabAndHidesTheBar() {
        // Replaces the config loaded in loadConfig; it has to come before buildActivity, since the
        // tab bar and icon are decided when the activity is set up.
        AppConfig.load(backend, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        DakaCamUiTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_icon_custom).getVisibility());
    }

    @Test
    public void feedbackEntryAppearsWhenTheServerSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feedback = main.findViewById(R.id.main_icon_feedback);
        // The icon becomes visible only after the showFeedback request has reached the backend and
        // its answer has come back asynchronously. waitUntil keeps polling until the request is
        // logged and the view is visible.
        waitUntil(() -> !backend.requests("/a/base/showFeedback").isEmpty() && feedback.getVisibility() == View.VISIBLE);
    }

    @Test
    public void coldDeepLinkOpensTheNamedPage() {
        // The link is passed as a string extra named "uri", the same extra the scheme filter in
        // BaseScreensTest puts on its launch intent.
        Intent intent = new Intent().putExtra("uri", "candy://daka.camera/app/setting");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkWhileMainIsRunningSwitchesItsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Routing with the running MainActivity as context switches it to tab 2 in place. The
        // header is hidden and no new activity is started.
        AppServiceHelper.route(RouteRequest.builder().withContext(main)
                .withPath(Uri.parse("candy://daka.camera/app/main?tab=2").toString()).build());
        assertEquals(View.GONE, main.findViewById(R.id.common_head_layout).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void myWorksTabPagesTheCustomAndFaceSwapWorks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment for the tag is attached asynchronously, so the next line polls the fragment
        // manager rather than reading it at once.
        main.switchTab("my_tag");
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("my_tag") instanceof MyWorkFragment);
        MyWorkFragment works = (MyWorkFragment) main.getSupportFragmentManager().findFragmentByTag("my_tag");
        androidx.viewpager2.widget.ViewPager2 pager = works.getView().findViewById(R.id.work_viewPager);
        // The pager's adapter is set after the fragment's view exists, so the test waits for two
        // pages and then for at least one child fragment to be attached.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2);
        waitUntil(() -> works.getChildFragmentManager().getFragments().size() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.common_head_layout).getVisibility());
    }
}
