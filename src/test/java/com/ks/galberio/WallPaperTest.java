/*
 * A Robolectric test that opens the wallpaper list through its ARouter path and checks the channel
 * and first-page requests against the stub backend. It then opens one wallpaper in the detail
 * pager and checks that, while logged out, the set button shows the login dialog and changes
 * nothing. WallpaperManagerShadow stands in for the platform wallpaper manager, and its clears
 * counter shows whether any wallpaper call was made.
 */
package com.ks.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.galberio.entity.WallPaperEntity;
import com.ks.galberio.ui.WallPaperDetailActivity;
import com.ks.galberio.ui.WallPaperListActivity;
import com.ks.galberio.ui.WallPaperListFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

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
     * Shared by the class; the request counts checked below include everything this class sent.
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
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Navigating from a host activity only records the intent, and the list screen is then
        // built from it.
        ARouter.getInstance().build("/wallPaper/wallPaperList").navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WallPaperListActivity list = Robolectric.buildActivity(WallPaperListActivity.class, intent).setup().get();
        // The list fragment is added after the screen starts, so grid returns null at first; the
        // poll waits both for it and for a first page of at least ten items.
        waitUntil(() -> grid(list) != null && grid(list).getAdapter().getItemCount() >= 10);
        assertEquals("2", backend.requests("/a/wallpaper/channel").get(0).param("wallpaperType"));
        BackendServer.Request page = backend.requests("/a/wallpaper/list").get(0);
        // The first page is asked for channel 21 with a page size of 10, both taken from the
        // stub's channel answer and the app's paging.
        assertEquals("21", page.param("channelId"));
        assertEquals("10", page.param("pageSize"));

        RecyclerView grid = grid(list);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        WallPaperDetailActivity detail = Robolectric.buildActivity(WallPaperDetailActivity.class, open).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_recyclerview);
        waitUntil(() -> pager.findViewHolderForAdapterPosition(2) != null);
        // The detail pages through the list's cached wallpapers without asking again.
        assertEquals(1, backend.requests("/a/wallpaper/list").size());
        // Position 2 of the detail pager must be the same wallpaper that was tapped in the grid,
        // which has id 503 in the stub data.
        assertEquals(503, ((WallPaperEntity) ((BaseQuickAdapter<?, ?>) pager.getAdapter()).getData().get(2)).wallpaperId);

        // Logged out: the set button asks for login and sets nothing.
        pager.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wall_paper_buttonLayout).performClick();
        // The login dialog is added through a posted transaction, so the looper is drained before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GalberioTestSupport.showsFragment(detail, "LoginDialogFragment"));
        assertEquals(0, WallpaperManagerShadow.clears);
        assertTrue(shadowOf(detail).getNextStartedActivity() == null);
    }

    private static RecyclerView grid(WallPaperListActivity activity) {
        // Returns null until the fragment is attached, which the waits above rely on while
        // polling.
        WallPaperListFragment fragment = GalberioTestSupport.find(activity, WallPaperListFragment.class);
        return fragment == null ? null : fragment.getView().findViewById(R.id.recyclerview);
    }
}
