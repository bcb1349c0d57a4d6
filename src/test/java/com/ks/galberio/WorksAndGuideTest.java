/*
 * Robolectric tests, against one shared stub backend, for the user's works list, its paging and
 * login-token renewal. The same class covers the first-run guide leading to face selection, the
 * module start filling the template cache and reset emptying it, and the topic list screen. Works
 * are first made directly through GalbeRioApi, which submits and then polls until the order
 * succeeds. The screens are then checked against the backend's recorded requests. The class has no
 * After step, so the test that logs in logs out itself.
 */
package com.ks.galberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.config.ConfigHelper;
import com.ks.base.http.HttpManager;
import com.ks.base.service.GalbeRioRouter;
import com.ks.base.service.LoginRouter;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.ui.DakaCamFaceSelectActivity;
import com.ks.galberio.ui.DakaCamNewerGuideActivity;
import com.ks.login.LoginManager;
import com.ks.playbase.config.PlayBaseConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.cache.CacheUtil;
import backend.BackendServer;

/**
 * Jobs 6, 7 and 9: the user's works, the first-run guide, and the module's start and reset.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorksAndGuideTest {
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
    public void worksLoadOnRefreshAndPageOnWhileLoggedOutSeesLoginButton() {
        GalbeRioApi api = HttpManager.getInstance().createApi(GalbeRioApi.class);
        // Makes 13 works, one more than a page, so paging to a second page can be tested. The
        // assertion inside the poll throws once 100 result requests have been recorded, which
        // stops a poll that would never succeed.
        for (int i = 0; i < 13; i++) {
            SubmitGalbeRioTaskResult order = api.submitGalbeRioTask("md5", backend.baseUrl() + "oss/f" + i + ".jpg", 101).blockingFirst().getData();
            while (!api.queryTaskResult(order.orderNo).blockingFirst().getData().isSuccess()) {
                assertTrue(backend.requests("/a/videoFace/result").size() < 100);
            }
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GalbeRioRouter.getGalbeRioFragment(), "my_tag").commitNow();
        View list = host.getSupportFragmentManager().findFragmentByTag("my_tag").getView();
        RecyclerView works = list.findViewById(R.id.work_recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) works.getAdapter();
        // Nothing is fetched before the refresh is triggered.
        assertTrue(backend.requests("/a/user/works").isEmpty());

        SmartRefreshLayout refresh = list.findViewById(R.id.smartRefreshLayout);
        refresh.autoRefresh();
        // The first page brings back 12 of the 13 works, and loading more brings the 13th, which
        // the backend sees as page 2 in the second works request.
        waitUntil(() -> adapter.getData().size() == 12);
        // The empty layout's retry view is shown even with data loaded, which is how this
        // logged-out user sees the login button.
        assertEquals(View.VISIBLE, adapter.getEmptyLayout().findViewById(R.id.empty_error_retry).getVisibility());
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter.getData().size() == 13);
        assertEquals("2", backend.requests("/a/user/works").get(1).param("page"));
    }

    /** The app renews its login token after each making and at each main-screen start. */
    @Test
    public void worksStayTheUsersWhenTheAppRenewsItsToken() {
        GalberioTestSupport.logIn();
        GalbeRioApi api = HttpManager.getInstance().createApi(GalbeRioApi.class);
        SubmitGalbeRioTaskResult order = api.submitGalbeRioTask("md5", backend.baseUrl() + "oss/face.jpg", 101).blockingFirst().getData();
        SubmitGalbeRioTaskResult done = order;
        while (!done.isSuccess()) {
            done = api.queryTaskResult(order.orderNo).blockingFirst().getData();
        }
        // Read before the refresh so the wait can detect that the cached token changed.
        String token = CacheUtil.getStringValue("xs_login_token");
        LoginRouter.refreshToken();
        waitUntil(() -> !token.equals(CacheUtil.getStringValue("xs_login_token")));
        // After the renewal, the newest work in the user's list is still the one made above.
        assertEquals(done.videoId, api.getUserWorks(1).blockingFirst().getData().list.get(0).workId);
        // Logs out here because this class has no After step that would do it.
        LoginManager.getInstance().clear();
    }

    @Test
    public void guideLoadsItsTemplateAndStartOpensFacePick() {
        ConfigHelper.getInstance().requestConfig(null);
        // Waits until the fetched config has turned force-login off before the module is opened.
        waitUntil(() -> !ConfigHelper.getInstance().isForceLogin());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalbeRioRouter.openGalbeRio(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DakaCamNewerGuideActivity guide = Robolectric.buildActivity(DakaCamNewerGuideActivity.class, intent).setup().get();
        waitUntil(() -> !backend.requests("/a/template/guide").isEmpty());
        // The guide request has been sent, and idling lets its answer bind to the screen before
        // the start button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        guide.findViewById(R.id.first_making_now).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(DakaCamFaceSelectActivity.class.getName(), next.getComponent().getClassName());
        // The guide hands template 101 to face selection as a serializable param_template extra.
        assertEquals(101, ((DakaCamTemplateEntity) next.getSerializableExtra("param_template")).id);
    }

    @Test
    public void moduleStartSetsUpThePlayerAndResetDropsCachedTemplates() {
        assertTrue(PlayBaseConfig.isLogEnabled());
        FragmentActivity tab = GalberioTestSupport.mainTab();
        // Starting the main tab loads the templates of channel 1 into TemplateCache, and the reset
        // must empty that cache again.
        waitUntil(() -> TemplateCache.getInstance().getChannelTemplates(1) != null);
        assertNotNull(tab);
        GalbeRioRouter.resetGalbeRio();
        assertNull(TemplateCache.getInstance().getChannelTemplates(1));
    }

    @Test
    public void topicListOpensByItsRouteWithTheTopicsTemplates() {
        android.content.Intent intent = new android.content.Intent()
                .putExtra("specialId", 7).putExtra("specialTitle", "Summer").putExtra("specialType", 1);
        com.ks.galberio.ui.TopicListActivity topic = Robolectric.buildActivity(
                com.ks.galberio.ui.TopicListActivity.class, intent).setup().get();
        assertEquals("Summer", ((android.widget.TextView) topic.findViewById(R.id.topic_list_title)).getText().toString());
        support.Waits.waitUntil(() -> backend.requests("/a/template/list").stream()
                .anyMatch(request -> "7".equals(request.param("channelId"))));
        assertTrue(topic.getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment)
                instanceof com.ks.galberio.ui.TemplateListFragment);
    }
}
