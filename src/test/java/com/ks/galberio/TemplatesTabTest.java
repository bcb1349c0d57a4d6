/*
 * Tests the main screen's templates tab and the template detail screen against a class-wide
 * BackendServer, under Robolectric with a paused looper. GalberioTestSupport sets consent before
 * each test, opens the main tab, finds fragments and logs in, while tearDown clears any login.
 * Tests poll with waitUntil because channels and pages load asynchronously, and they read the list
 * through the adapter helper, which returns null until the list fragment exists. Some tests
 * reroute the template list path and put the saved handler back in a finally block, since the
 * backend is shared by the whole class.
 */
package com.ks.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static support.Waits.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ks.adconfig.AdConfigManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.login.LoginManager;
import com.ks.galberio.ui.DakaCamTemplateDetailActivity;
import com.ks.galberio.imageswap.view.RewardVipDialog;
import com.ks.galberio.ui.GalbeRioFragment;
import com.ks.galberio.ui.TemplateListFragment;
import com.syridor.common.ClickUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adstandin.AdStandIn;
import backend.BackendServer;

/**
 * Job 1: the templates tab of the main screen, its channels and paged templates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TemplatesTabTest {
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
        // Consent is given before each test, so the main tab opens straight to its content.
        GalberioTestSupport.consented();
    }

    @After
    public void removeRoutes() {
        // Clears the login set by logIn, so later tests start logged out.
        LoginManager.getInstance().clear();
    }

    @Test
    public void mainScreenShowsChannelTemplatesAndPagesOn() {
        FragmentActivity main = GalberioTestSupport.mainTab();
        // The first page holds 10 templates.
        waitUntil(() -> adapter(main) != null && adapter(main).getData().size() == 10);
        assertTrue(GalberioTestSupport.find(main, GalbeRioFragment.class) != null);
        // The first template request names channel 1.
        assertEquals("1", backend.requests("/a/template/list").get(0).param("channelId"));

        // Page 2 adds 2 templates, giving 12.
        adapter(main).getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter(main).getData().size() == 12);
        assertEquals("2", last("/a/template/list").param("pageNo"));

        // Requests are counted first, so the wait below needs a new request and not just the 10
        // already shown.
        int sent = backend.requests("/a/template/list").size();
        SmartRefreshLayout refresh = GalberioTestSupport.find(main, TemplateListFragment.class).getView()
                .findViewById(R.id.smartRefreshLayout);
        refresh.autoRefresh();
        // A refresh asks for page 1 again and replaces the 12 items with its 10.
        waitUntil(() -> backend.requests("/a/template/list").size() > sent && adapter(main).getData().size() == 10);
        assertEquals("1", last("/a/template/list").param("pageNo"));
    }

    @Test
    public void tappedTemplateOpensItsDetailWhichPagesOnAndKeepsMakeSameBehindLogin() {
        FragmentActivity main = GalberioTestSupport.mainTab();
        waitUntil(() -> adapter(main) != null && adapter(main).getData().size() >= 10);
        RecyclerView list = GalberioTestSupport.find(main, TemplateListFragment.class).getView()
                .findViewById(R.id.recyclerview);
        // Item 1 must be bound before its view can be clicked.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DakaCamTemplateDetailActivity.class.getName(), intent.getComponent().getClassName());

        DakaCamTemplateDetailActivity detail = Robolectric.buildActivity(DakaCamTemplateDetailActivity.class, intent).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_template_recyclerview);
        BaseQuickAdapter<?, ?> pages = (BaseQuickAdapter<?, ?>) pager.getAdapter();
        waitUntil(() -> pager.findViewHolderForAdapterPosition(1) != null);
        // The detail pager is positioned on the channel's templates, and position 1 holds id 102.
        assertEquals(102, ((DakaCamTemplateEntity) pages.getData().get(1)).id);

        // Logged out: "make same" asks for login and opens no face pick.
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.template_buttonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A logged-out user gets the login dialog fragment, and the face pick fragment is never
        // added.
        assertTrue(GalberioTestSupport.showsFragment(detail, "LoginDialogFragment"));
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment"));

        int shown = pages.getData().size();
        pages.getLoadMoreModule().loadMoreToLoading();
        // Load more in the detail pager goes on until it holds every template the channel has
        // cached.
        waitUntil(() -> pages.getData().size() > shown);
        assertEquals(TemplateCache.getInstance().getChannelTemplates(1).size(), pages.getData().size());
    }

    @Test
    public void memberMakingAVipTemplateGoesStraightToFacePick() {
        GalberioTestSupport.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamTemplateDetailActivity.class)
                .putExtra("channel_id", 1).putExtra("template_id", 104);
        DakaCamTemplateDetailActivity detail = Robolectric.buildActivity(DakaCamTemplateDetailActivity.class, intent).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_template_recyclerview);
        // Template 104 is VIP-only, which a member makes without watching an ad.
        waitUntil(() -> pager.findViewHolderForAdapterPosition(3) != null);
        pager.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.template_buttonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment"));
    }

    @Test
    public void detailRecreatedOnRotationShowsTheSameChannel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamTemplateDetailActivity.class)
                .putExtra("channel_id", 1).putExtra("template_id", 104);
        ActivityController<DakaCamTemplateDetailActivity> detail = Robolectric.buildActivity(DakaCamTemplateDetailActivity.class, intent).setup();
        // Waits for at least 4 items, so position 3 exists before and after recreating.
        waitUntil(() -> pages(detail.get()).getData().size() >= 4);

        // Recreating rebuilds the screen from the same intent, so channel_id 1 must again put 104
        // at position 3.
        detail.recreate();
        waitUntil(() -> pages(detail.get()).getData().size() >= 4);
        assertEquals(104, ((DakaCamTemplateEntity) pages(detail.get()).getData().get(3)).id);
    }

    @Test
    public void memberWhoWatchedTheRewardVideoGoesOnToFacePick() throws Exception {
        AdStandIn.reset();
        GalberioTestSupport.logIn();
        // The click needs the reward option from the ad config, so the test waits until it is
        // loaded.
        waitUntil(() -> AdConfigManager.getInstance().getRewardOption() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamTemplateDetailActivity.class)
                .putExtra("channel_id", 1).putExtra("template_id", 101);
        DakaCamTemplateDetailActivity detail = Robolectric.buildActivity(DakaCamTemplateDetailActivity.class, intent).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_template_recyclerview);
        waitUntil(() -> pager.findViewHolderForAdapterPosition(0) != null);
        // The app ignores a click within a wall-clock second of the last one it took.
        Thread.sleep(ClickUtil.FAST_CLICK_INTERVAL);
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.template_buttonLayout).performClick();
        // Waits for both the reward ad and the reward VIP dialog.
        waitUntil(() -> AdStandIn.last(TTRewardVideoAd.class) != null && ShadowDialog.getLatestDialog() instanceof RewardVipDialog);

        // Dismisses the dialog with cancel, then finishes and closes the ad so its reward leads on
        // to face pick.
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_cancel).performClick();
        TTRewardVideoAd ad = AdStandIn.last(TTRewardVideoAd.class);
        ad.complete(true);
        ad.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment"));
    }

    @Test
    public void failedChannelsAreTriedFourTimesThenRetryLoadsThem() {
        int before = backend.requests("/a/channel/list").size();
        // Four failures use up the first load and every retry, so the error layout shows.
        backend.failNext("/a/channel/list", 500, "down", 4);
        FragmentActivity main = GalberioTestSupport.mainTab();
        View tab = GalberioTestSupport.find(main, GalbeRioFragment.class).getView();
        waitUntil(() -> tab.findViewById(R.id.empty_error_layout).getVisibility() == View.VISIBLE);
        // Exactly 4 requests, so the tab stops retrying after the fourth.
        assertEquals(before + 4, backend.requests("/a/channel/list").size());

        // The queued failures are used up, so the retry succeeds and shows the first 10 templates.
        tab.findViewById(R.id.empty_error_retry).performClick();
        waitUntil(() -> adapter(main) != null && adapter(main).getData().size() == 10);
        assertEquals(View.GONE, tab.findViewById(R.id.empty_error_layout).getVisibility());
    }

    @Test
    public void failedTemplatePagesAreTriedFourTimesThenRetryLoadsThem() {
        int before = backend.requests("/a/template/list").size();
        // Same as the channel case, but the error shows in the adapter's empty layout, not the
        // tab's.
        backend.failNext("/a/template/list", 500, "down", 4);
        FragmentActivity main = GalberioTestSupport.mainTab();
        waitUntil(() -> adapter(main) != null && adapter(main).getEmptyLayout() != null
                && adapter(main).getEmptyLayout().findViewById(R.id.empty_error_retry).isShown());
        assertEquals(before + 4, backend.requests("/a/template/list").size());
        adapter(main).getEmptyLayout().findViewById(R.id.empty_error_retry).performClick();
        waitUntil(() -> adapter(main).getData().size() == 10);
    }

    @Test
    public void anEmptyChannelShowsNoDataInsteadOfLoading() {
        // The current handler is saved so it can be restored in finally.
        BackendServer.Handler templates = backend.handler("/a/template/list");
        // An empty list with zero pages is the empty-channel case.
        backend.route("/a/template/list", request -> JsonParser.parseString("{\"list\":[],\"totalPages\":0}"));
        try {
            FragmentActivity main = GalberioTestSupport.mainTab();
            waitUntil(() -> adapter(main) != null && adapter(main).getEmptyLayout() != null
                    && adapter(main).getEmptyLayout().findViewById(R.id.empty_error_layout).isShown());
            TextView tip = adapter(main).getEmptyLayout().findViewById(R.id.empty_error_tip);
            // The empty layout shows the no-data message and not a loading state.
            assertEquals(main.getString(R.string.base_empty_msg), tip.getText().toString());
        } finally {
            backend.route("/a/template/list", templates);
        }
    }

    @Test
    public void loadMoreAfterAFailedRefreshAsksTheNextPage() {
        // The channel reports a third page, so load-more stays open after page 2.
        BackendServer.Handler templates = backend.handler("/a/template/list");
        backend.route("/a/template/list", request -> {
            JsonObject page = (JsonObject) templates.handle(request);
            page.addProperty("totalPages", 3);
            return page;
        });
        try {
            FragmentActivity main = GalberioTestSupport.mainTab();
            waitUntil(() -> adapter(main) != null && adapter(main).getData().size() == 10);
            adapter(main).getLoadMoreModule().loadMoreToLoading();
            waitUntil(() -> adapter(main).getData().size() == 12);

            // Only the next request fails, and that request is the refresh.
            backend.failNext("/a/template/list", 500, "down");
            SmartRefreshLayout refresh = GalberioTestSupport.find(main, TemplateListFragment.class).getView()
                    .findViewById(R.id.smartRefreshLayout);
            refresh.autoRefresh();
            // The failed refresh shows the response error toast.
            waitUntil(() -> main.getString(R.string.base_response_error_msg).equals(ShadowToast.getTextOfLatestToast()));
            adapter(main).getLoadMoreModule().loadMoreToLoading();
            waitUntil(() -> adapter(main).getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.Loading);
            // Load more still asks for page 3, so the failed refresh did not reset the page
            // counter, and the list keeps its 12 items.
            assertEquals("3", last("/a/template/list").param("pageNo"));
            assertEquals(12, adapter(main).getData().size());
        } finally {
            backend.route("/a/template/list", templates);
        }
    }

    private static BackendServer.Request last(String path) {
        // Returns the newest request for the path, and throws if the path has no requests yet.
        java.util.List<BackendServer.Request> list = backend.requests(path);
        return list.get(list.size() - 1);
    }

    private static BaseQuickAdapter<?, ?> pages(DakaCamTemplateDetailActivity detail) {
        RecyclerView pager = detail.findViewById(R.id.detail_template_recyclerview);
        return (BaseQuickAdapter<?, ?>) pager.getAdapter();
    }

    static BaseQuickAdapter<?, ?> adapter(FragmentActivity main) {
        TemplateListFragment list = GalberioTestSupport.find(main, TemplateListFragment.class);
        // Null until the list fragment is attached, which is why the wait conditions check for
        // null first.
        if (list == null) {
            return null;
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerview);
        return (BaseQuickAdapter<?, ?>) recycler.getAdapter();
    }
}
