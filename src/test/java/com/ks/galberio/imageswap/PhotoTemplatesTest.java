/*
 * Robolectric tests of the photo module as reached through ImageRouter: the fragments it creates,
 * the channel tabs and their paged template lists, requests retried after failures, and the
 * template detail page. A BackendServer is shared across the class. Each test clears
 * ImageEntityCache and builds a fresh host activity to add fragments to. After each test,
 * backend.clearFailures runs so a failNext left unused does not reach the next test. Assertions
 * read the last request logged on the template path to see which page and channel a list asked
 * for, with PAGE (ten items) as the size of a first page. Views are laid out by hand before view
 * holders are looked up, and waitUntil moves the paused looper while sleeping so backend answers
 * can arrive.
 */
package com.ks.galberio.imageswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ks.base.service.ImageRouter;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageDetailAdapter;
import com.ks.galberio.imageswap.adapter.ImageListAdapter;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.ui.ImageDetailActivity;
import com.ks.galberio.imageswap.ui.ImageListFragment;
import com.ks.galberio.imageswap.ui.ImageSelectFragment;
import com.ks.galberio.imageswap.ui.ImageTabFragment;
import com.ks.galberio.imageswap.ui.WorkListFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import galberio.ImageEntityCache;

/**
 * The photo module as the app reaches it through the image service: template tabs and pages from
 * the backend stand-in, and the template detail page with its gates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoTemplatesTest {

    /**
     * Logged request paths, used both for failNext and for reading back what was sent.
     */
    private static final String CHANNELS = "/a/channel/picFaceList";
    private static final String TEMPLATES = "/a/picTemplate/list";
    private static BackendServer backend;

    private AppCompatActivity host;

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
    public void openHost() {
        // Cleared before the host exists, so nothing the host or its fragments load is wiped.
        ImageEntityCache.getInstance().clear();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void resetBackend() {
        // A queued failure that a test did not use up would otherwise fail a request in the next
        // test.
        backend.clearFailures();
    }

    @Test
    public void imageServiceGivesTheTabsTheWorksListAndReleasesTheCache() {
        // Type 0 gives the tab fragment, createImageFragment(2) gives a single channel's list, and
        // getImageFragment gives the works list.
        assertTrue(ImageRouter.createImageFragmentByType(0) instanceof ImageTabFragment);
        assertTrue(ImageRouter.createImageFragment(2) instanceof ImageListFragment);
        assertTrue(ImageRouter.getImageFragment() instanceof WorkListFragment);
        // One entity is cached for channel 1 so that the release has something to remove.
        ImageEntityCache.getInstance().cacheEntities(1, Collections.singletonList(new ImageEntity()), true);

        ImageRouter.releaseImage();

        // After the release, the channel's entry is gone and returns null rather than an empty
        // list.
        assertNull(ImageEntityCache.getInstance().getEntities(1));
    }

    @Test
    public void tabsComeFromTheChannelsAndEachPagesItsTemplates() {
        show(ImageRouter.createImageFragmentByType(0));
        ViewPager2 pager = host.findViewById(R.id.main_viewPager);
        // Two tabs are expected from the channels the server returns.
        waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        ImageListAdapter adapter = listAdapter();
        // The first tab's list fills to PAGE items and asks pageNo 1 of channel 1.
        waitUntil(() -> adapter.getData().size() == PAGE);
        assertEquals("1", lastTemplates().param("pageNo"));
        assertEquals("1", lastTemplates().param("channelId"));

        // Load-more asks pageNo 2, which adds 2 more, for 12 in all.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter.getData().size() == 12);
        assertEquals("2", lastTemplates().param("pageNo"));

        // Once loading stops the count is still 12, so nothing was appended after the second page.
        waitUntil(() -> !adapter.getLoadMoreModule().isLoading());
        assertEquals(12, adapter.getData().size());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // A single channel-1 list, with no tabs around it.
        show(ImageRouter.createImageFragment(1));
        ImageListAdapter adapter = listAdapter();
        waitUntil(() -> adapter.getData().size() == PAGE);
        // Count taken before the failure, so the wait below sees the failing request arrive.
        int sent = backend.requests(TEMPLATES).size();
        backend.failNext(TEMPLATES, 500, "down");
        adapter.getLoadMoreModule().loadMoreToLoading();
        // A new request and load-more no longer loading together mean the failed page has been
        // answered.
        waitUntil(() -> backend.requests(TEMPLATES).size() > sent && !adapter.getLoadMoreModule().isLoading());

        // The second try asks pageNo 2 again, so the failed page was not counted as loaded.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter.getData().size() == 12);
        assertEquals("2", lastTemplates().param("pageNo"));
    }

    @Test
    public void channelsThatNeverLoadShowRetryWhichLoadsThem() {
        int before = backend.requests(CHANNELS).size();
        // The next four channel requests fail, and the error layout must appear after exactly four
        // have been sent.
        backend.failNext(CHANNELS, 500, "config down", 4);
        show(ImageRouter.createImageFragmentByType(0));
        View error = host.findViewById(R.id.empty_error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(before + 4, backend.requests(CHANNELS).size());

        // Retry sends a fifth request, which succeeds, so two tabs appear and the error view is
        // hidden.
        host.findViewById(R.id.empty_error_retry).performClick();
        ViewPager2 pager = host.findViewById(R.id.main_viewPager);
        waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void tappingATemplateOpensItsDetailPage() {
        show(ImageRouter.createImageFragment(2));
        ImageListAdapter adapter = listAdapter();
        // Channel 2's list holds two templates.
        waitUntil(() -> adapter.getData().size() == 2);
        RecyclerView list = host.findViewById(R.id.recyclerview);
        // Lays the list out in a 1000x3000 box so row 1 has a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Row 1 must open ImageDetailActivity with channel_id 2 and template_id 202.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("channel_id", 0));
        assertEquals(202, detail.getIntExtra("template_id", 0));
    }

    @Test
    public void detailOpenedByRoutePagesItsTemplatesAndKeepsTheLoginGate() {
        // The route only records the Intent on the host, and the detail is built from it with both
        // extras.
        ARouter.getInstance().build("/imageFace/detail").withInt("channel_id", 1).withInt("template_id", 101).navigation(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        RecyclerView pages = detail.findViewById(R.id.recycler_detail_template);
        ImageDetailAdapter adapter = (ImageDetailAdapter) pages.getAdapter();
        // The detail pages its templates the same way the list does: PAGE items first, then 12
        // after pageNo 2.
        waitUntil(() -> adapter.getData().size() == PAGE);
        assertEquals("1", lastTemplates().param("pageNo"));
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter.getData().size() == 12);
        assertEquals("2", lastTemplates().param("pageNo"));

        // CAMERA is granted and the pager laid out before the make button on row 0 is found.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        View make = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.template_buttonLayout);
        // The app ignores a click within a second of the last one it took.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        make.performClick();
        // Runs what the click posted before the checks below.
        idle();

        // This class never logs in, so make must neither start an activity nor add
        // ImageSelectFragment.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImageSelectFragment));
    }

    @Test
    public void detailRowShowsTheAuthorsHeadImage() {
        ImageEntity entity = new ImageEntity();
        // headImg points at cover.png on this test's backend.
        entity.headImg = backend.baseUrl() + "photo/covers/cover.png";
        RecyclerView pages = new RecyclerView(host);
        pages.setLayoutManager(new LinearLayoutManager(host));
        // The adapter is built straight from a one-item list, with no screen or request behind it.
        pages.setAdapter(new ImageDetailAdapter(new ArrayList<>(Collections.singletonList(entity))));
        host.setContentView(pages);
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        ImageView head = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_user_head);
        // The picture is shown once the drawable is no longer one of the app's resources.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
    }

    /**
     * Size of a first template page as the backend serves it.
     */
    private static final int PAGE = 10;

    private void show(Fragment fragment) {
        // commitNow adds the fragment at once, and the idle runs the work it posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private ImageListAdapter listAdapter() {
        // Keeps the found view in a one-slot array because the lambda cannot assign a local, then
        // returns its adapter.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = host.findViewById(R.id.recyclerview)) != null);
        return (ImageListAdapter) list[0].getAdapter();
    }

    private static BackendServer.Request lastTemplates() {
        // Throws if nothing was logged on the template path yet.
        List<BackendServer.Request> requests = backend.requests(TEMPLATES);
        return requests.get(requests.size() - 1);
    }

    private static void idle() {
        // Runs only the tasks due now. Unlike waitUntil, it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, until the condition holds; answers come from other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds: 20 s of looper time and about 12 s of real sleep before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
