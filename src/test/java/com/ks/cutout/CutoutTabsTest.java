/*
 * Exercises the cutout tab against the test backend, each test opening a fresh main screen. Setup
 * before every test clears unused backend failures, reloads the config and starts the downloader,
 * and every opened screen is recorded so closeMainScreens can destroy it after the test, or
 * earlier on purpose. The helpers find the tab by tag, wait until a channel page's grid holds an
 * exact number of templates and return its data, and search the tab indicator for a title by its
 * text.
 */
package com.ks.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ks.app.ui.MainActivity;
import com.ks.base.utils.DownloadUtils;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.ui.CutoutTabFragment;
import com.ks.cutout.ui.CutoutTemplateDetailFragment;
import com.ks.cutout.ui.CutoutTemplateListFragment;
import com.ks.cutout.viewmodel.TemplateDownloadViewModel;
import com.syridor.common.StorageUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import support.AppConfig;

/**
 * The cutout tab of the main screen: the cutout service builds it, channel tabs come from the
 * server, each tab pages its templates, and leaving the main screen deletes the templates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CutoutTabsTest {
    /**
     * Request paths, also used to read the backend's request log.
     */
    private static final String CHANNELS = "/a/channel/cutoutList";
    private static final String LIST = "/a/cutoutTemplate/list";
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        // the app is up to date: no upgrade dialog over the main screen
        backend.route("/a/base2/update", request -> {
            // A bare answer with update false, unlike the gate tests, which adjust a stored
            // answer.
            JsonObject answer = new JsonObject();
            answer.addProperty("update", false);
            return answer;
        });
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Every controller built by openMain, so cleanup reaches each screen.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> controller : opened) {
            // Screens already destroyed are skipped, so a test may call this itself and the @After
            // run then does nothing more.
            if (!controller.get().isDestroyed()) {
                // Leaving the screen through pause, stop and destroy is the step the first test
                // expects to delete the downloaded templates.
                controller.pause().stop().destroy();
            }
        }
    }

    private MainActivity openMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    @Before
    public void cutoutConfig() {
        // Drops failures an earlier test queued but didn't use up.
        backend.clearFailures();
        AppConfig.load(backend, true);
        // The first test's template download needs the downloader; this class runs no consent step
        // to start it.
        DownloadUtils.initDownloader();
    }

    @Test
    public void cutoutTabShowsChannelsAndTheirTemplatesAndLeavingDeletesTemplates() {
        MainActivity main = openMain();
        CutoutTabFragment tab = cutoutTab(main);
        ViewPager2 pager = tab.getView().findViewById(R.id.cutout_viewPager);
        // Two channels arrive; once they load, the error layout must stay hidden.
        waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.empty_error_layout).getVisibility());

        // the short first page pulls in the next one, the last
        List<DakaCamCutEntity> travel = templates(tab, 0, 3);
        assertEquals(101, travel.get(0).id);
        assertEquals(103, travel.get(2).id);
        // No request with pageNo 3 shows that paging stopped after the second page.
        assertTrue(backend.requests(LIST).stream().noneMatch(r -> "3".equals(r.param("pageNo"))));
        title(tab, "Festival").performClick();
        List<DakaCamCutEntity> festival = templates(tab, 1, 1);
        assertEquals("Lanterns", festival.get(0).previewName);
        // The newest list request carries the second channel's id, 12, so the title tap loaded
        // that channel.
        assertEquals("12", backend.requests(LIST).get(backend.requests(LIST).size() - 1).param("channelId"));

        // A view model made here downloads the Festival template outside any screen; the wait
        // compares its status with 4.
        TemplateDownloadViewModel downloads = new TemplateDownloadViewModel();
        downloads.startDownload(festival.get(0));
        waitUntil(() -> Integer.valueOf(4).equals(downloads.statusLiveData.getValue()));
        File template = new File(StorageUtil.getOrCreateExternalDir(RuntimeEnvironment.getApplication(), "template"), "201");
        assertTrue(template.isDirectory());
        // Destroys the main screen now, so the folder's removal can be checked inside the test.
        closeMainScreens();
        assertFalse(template.exists());
    }

    @Test
    public void channelFailureAfterRetriesShowsRetryWhichReloads() {
        // The next four channel requests fail with 500; before is read first so only this test's
        // requests are counted.
        backend.failNext(CHANNELS, 500, "channels down", 4);
        int before = backend.requests(CHANNELS).size();
        MainActivity main = openMain();
        CutoutTabFragment tab = cutoutTab(main);
        View error = tab.getView().findViewById(R.id.empty_error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Exactly four requests: the tab tried four times before showing the error, and no more.
        assertEquals(before + 4, backend.requests(CHANNELS).size());

        // The four failures are used up, so the reload sent by the retry button gets both
        // channels.
        error.findViewById(R.id.empty_error_retry).performClick();
        ViewPager2 pager = tab.getView().findViewById(R.id.cutout_viewPager);
        waitUntil(() -> pager.getAdapter().getItemCount() == 2 && error.getVisibility() == View.GONE);
    }

    @Test
    public void loggedOutUserGetsNoDownloadNorMakeScreen() {
        // No login happens in this class, so the user is logged out.
        MainActivity main = openMain();
        CutoutTabFragment tab = cutoutTab(main);
        ViewPager2 pager = tab.getView().findViewById(R.id.cutout_viewPager);
        waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        List<DakaCamCutEntity> travel = templates(tab, 0, 3);
        // The first channel's page, tagged "f" plus its item id 11.
        CutoutTemplateListFragment list = (CutoutTemplateListFragment) tab.getChildFragmentManager().findFragmentByTag("f11");
        RecyclerView grid = list.getView().findViewById(R.id.recyclerview);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In paused looper mode, idle runs the tasks the tap queued before the check.
        shadowOf(Looper.getMainLooper()).idle();
        File template = new File(StorageUtil.getOrCreateExternalDir(RuntimeEnvironment.getApplication(), "template"), "101");
        // No folder 101 means the logged-out tap downloaded nothing.
        assertFalse(template.exists());

        // The sheet is opened directly through newInstance with the first template.
        CutoutTemplateDetailFragment.newInstance(main, travel.get(0));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("CutoutDetailFragment") != null);
        CutoutTemplateDetailFragment detail = (CutoutTemplateDetailFragment) main.getSupportFragmentManager().findFragmentByTag("CutoutDetailFragment");
        detail.getView().findViewById(R.id.fragment_detail_make).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A logged-out make must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static CutoutTabFragment cutoutTab(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("cut_out_tag");
        // The failure message shows what was found under the tag, or null.
        assertTrue(String.valueOf(fragment), fragment instanceof CutoutTabFragment);
        return (CutoutTabFragment) fragment;
    }

    private static List<DakaCamCutEntity> templates(CutoutTabFragment tab, int page, int count) {
        ViewPager2 pager = tab.getView().findViewById(R.id.cutout_viewPager);
        // The item id is the channel id, which names the page fragment's "f" tag.
        long channelId = pager.getAdapter().getItemId(page);
        waitUntil(() -> {
            Fragment list = tab.getChildFragmentManager().findFragmentByTag("f" + channelId);
            if (list == null || list.getView() == null) {
                return false;
            }
            RecyclerView grid = list.getView().findViewById(R.id.recyclerview);
            // Equality, not a minimum: the wait holds only when exactly count templates are
            // listed.
            return ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == count;
        });

        // Looked up again after the wait, since the fragment found inside the lambda isn't visible
        // here.
        RecyclerView grid = tab.getChildFragmentManager().findFragmentByTag("f" + channelId).getView().findViewById(R.id.recyclerview);
        @SuppressWarnings("unchecked")
        List<DakaCamCutEntity> data = ((BaseQuickAdapter<DakaCamCutEntity, ?>) grid.getAdapter()).getData();
        return data;
    }

    /**
     * Waits until the indicator holds a TextView with exactly this text and returns that view.
     */
    private static View title(CutoutTabFragment tab, String text) {
        ViewGroup indicator = tab.getView().findViewById(R.id.cutout_magicIndicator);
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(indicator, text)) != null);
        return found[0];
    }

    /**
     * Depth-first with children in order; the first match wins and null means none. contentEquals
     * compares the view's CharSequence text, styled or not.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
