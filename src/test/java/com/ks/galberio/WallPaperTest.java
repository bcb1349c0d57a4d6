/*
 * Robolectric tests that drive the wallpaper list and detail screens against a local
 * BackendServer, which is started once for the class and stopped after it, with the main looper
 * paused. Tests read backend.requests(path) to see which calls the screens made. Because the
 * server and its request log are shared by all tests, counts taken before an action let assertions
 * index only the requests that action caused. Tests that swap a route with backend.route first
 * save the current handler and put it back in finally, so later tests get normal pages again. The
 * grid helper finds the list fragment's RecyclerView and returns null until that fragment exists.
 */
package com.ks.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ks.galberio.entity.WallPaperEntity;
import com.ks.galberio.ui.WallPaperDetailActivity;
import com.ks.galberio.ui.WallPaperListActivity;
import com.ks.galberio.ui.WallPaperListFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import support.WallpaperManagerShadow;

/**
 * Job 8: wallpaper channels, their lists, and the detail with its "set wallpaper" gates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = WallpaperManagerShadow.class)
public class WallPaperTest {
    /**
     * One server serves every test in the class, so requests logged by earlier tests stay in its
     * log.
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
    public void routes() {
        GalberioTestSupport.consented();
    }

    @Test
    public void liveWallpapersListByChannelAndOpenInDetailBehindLogin() {
        // These counts are the indexes of this test's first requests. For example, if three list
        // requests were logged earlier, this test's first page is
        // requests("/a/wallpaper/list").get(3).
        int channelsBefore = backend.requests("/a/wallpaper/channel").size();
        int pagesBefore = backend.requests("/a/wallpaper/list").size();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Under Robolectric the route only records the Intent on the host, so the list activity is
        // then built by hand from that Intent, extras included.
        ARouter.getInstance().build("/wallPaper/wallPaperList").navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WallPaperListActivity list = Robolectric.buildActivity(WallPaperListActivity.class, intent).setup().get();
        // grid(list) is null until the fragment is attached, so both checks are needed. Ten items
        // is the first page, matching the pageSize of 10 asserted below.
        waitUntil(() -> grid(list) != null && grid(list).getAdapter().getItemCount() >= 10);
        // The request at the saved index is the first one this test caused on that path.
        assertEquals("2", backend.requests("/a/wallpaper/channel").get(channelsBefore).param("wallpaperType"));
        BackendServer.Request page = backend.requests("/a/wallpaper/list").get(pagesBefore);
        assertEquals("21", page.param("channelId"));
        assertEquals("10", page.param("pageSize"));

        RecyclerView grid = grid(list);
        // A view holder for position 2 exists only after the layout passes that the wait drives.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The click starts the detail only as a recorded Intent, and the detail is built from
        // whatever the list put into it.
        Intent open = shadowOf(list).getNextStartedActivity();
        WallPaperDetailActivity detail = Robolectric.buildActivity(WallPaperDetailActivity.class, open).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_recyclerview);
        waitUntil(() -> pager.findViewHolderForAdapterPosition(2) != null);
        // The detail pages through the list's cached wallpapers without asking again.
        assertEquals(pagesBefore + 1, backend.requests("/a/wallpaper/list").size());
        // Position 2 of the detail adapter must hold wallpaperId 503, the same position that was
        // tapped in the grid.
        assertEquals(503, ((WallPaperEntity) ((BaseQuickAdapter<?, ?>) pager.getAdapter()).getData().get(2)).wallpaperId);

        // Logged out: the set button asks for login and sets nothing.
        pager.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wall_paper_buttonLayout).performClick();
        // Runs the posted main-thread work so the login dialog fragment is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GalberioTestSupport.showsFragment(detail, "LoginDialogFragment"));
        // No clears on the shadowed wallpaper manager shows that the button changed nothing while
        // logged out.
        assertEquals(0, WallpaperManagerShadow.clears);
        // Nothing was started either, so the gate stops at the dialog.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null);
    }

    @Test
    public void anEmptyWallpaperChannelShowsNoDataInsteadOfLoading() {
        // The normal handler is saved first, so finally can restore it.
        BackendServer.Handler wallpapers = backend.handler("/a/wallpaper/list");
        // Every list request now gets an empty list with zero total pages.
        backend.route("/a/wallpaper/list", request -> JsonParser.parseString("{\"list\":[],\"totalPages\":0}"));
        try {
            WallPaperListActivity list = GalberioTestSupport.start(WallPaperListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WallPaperListActivity.class));
            waitUntil(() -> grid(list) != null);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid(list).getAdapter();
            // The wait needs both the adapter's empty layout and its error view shown, not just a
            // loading state.
            waitUntil(() -> adapter.getEmptyLayout() != null
                    && adapter.getEmptyLayout().findViewById(R.id.empty_error_layout).isShown());
            TextView tip = adapter.getEmptyLayout().findViewById(R.id.empty_error_tip);
            // The tip shows the empty-data text, not the response-error text.
            assertEquals(list.getString(R.string.base_empty_msg), tip.getText().toString());
        } finally {
            backend.route("/a/wallpaper/list", wallpapers);
        }
    }

    @Test
    public void loadMoreAfterAFailedRefreshAsksTheNextWallpaperPage() {
        // The channel reports a third page, so load-more stays open after page 2.
        BackendServer.Handler wallpapers = backend.handler("/a/wallpaper/list");
        // Wraps the saved handler and forces totalPages to 3 on each page it returns, so after
        // page 2 of 3 the load-more still expects more.
        backend.route("/a/wallpaper/list", request -> {
            JsonObject page = (JsonObject) wallpapers.handle(request);
            page.addProperty("totalPages", 3);
            return page;
        });
        try {
            WallPaperListActivity list = GalberioTestSupport.start(WallPaperListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WallPaperListActivity.class));
            waitUntil(() -> grid(list) != null);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid(list).getAdapter();
            // The first page gives 10 items; one load-more brings 12, so the second page served
            // holds 2.
            waitUntil(() -> adapter.getData().size() == 10);
            adapter.getLoadMoreModule().loadMoreToLoading();
            waitUntil(() -> adapter.getData().size() == 12);

            // Only the next list request fails, and the refresh below uses it up.
            backend.failNext("/a/wallpaper/list", 500, "down");
            SmartRefreshLayout refresh = GalberioTestSupport.find(list, WallPaperListFragment.class).getView()
                    .findViewById(R.id.smartRefreshLayout);
            // The refresh takes the failure and shows the response-error toast. The rest checks
            // that this failure left the paging where page 2 ended.
            refresh.autoRefresh();
            waitUntil(() -> list.getString(R.string.base_response_error_msg).equals(ShadowToast.getTextOfLatestToast()));
            adapter.getLoadMoreModule().loadMoreToLoading();
            // Waits only for loading to end, because the page asked for is checked in the request
            // log instead.
            waitUntil(() -> adapter.getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.Loading);
            java.util.List<BackendServer.Request> sent = backend.requests("/a/wallpaper/list");
            // The last list request must ask page 3, so the failed refresh did not reset the next
            // page to an earlier one.
            assertEquals("3", sent.get(sent.size() - 1).param("page"));
            assertEquals(12, adapter.getData().size());
        } finally {
            backend.route("/a/wallpaper/list", wallpapers);
        }
    }

    /**
     * Returns null while the fragment is not yet added, so callers can poll with it. Once the
     * fragment is found, its view is taken as created.
     */
    private static RecyclerView grid(WallPaperListActivity activity) {
        WallPaperListFragment fragment = GalberioTestSupport.find(activity, WallPaperListFragment.class);
        return fragment == null ? null : fragment.getView().findViewById(R.id.recyclerview);
    }
}
