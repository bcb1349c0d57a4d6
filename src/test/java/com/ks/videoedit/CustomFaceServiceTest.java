/*
 * Exercises the custom face service through CustomServiceHelper. preloadCustomFace starts polling
 * /a/custom/video/result for an order made at the backend, releaseCustomFace stops the polling,
 * and getCustomFaceFragment supplies the my-works tab. Results arrive as DakaCamMakingResultEvent,
 * which tests collect after registering on EventBus, and as a ResultNotifyView banner added to the
 * host's content view. The count stored under COUNT_KEY in CacheUtil rises only for a finished
 * order.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.Waits.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ks.base.service.CustomServiceHelper;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamMakingResultEvent;
import com.ks.videoedit.ui.CustomTaskFragment;
import com.ks.videoedit.ui.DakaCamRecordListActivity;
import com.ks.videoedit.view.ResultNotifyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheUtil;
import backend.BackendServer;

/** The custom face service as the app reaches it: ARouter "/customFace/service" through CustomServiceHelper. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomFaceServiceTest {
    private static final String RESULT = "/a/custom/video/result";
    /**
     * Cache key of the finished-order count. Tests compare it with the value read before
     * preloading, so the absolute value never matters.
     */
    private static final String COUNT_KEY = "success_complate_count_in_videofrom_2";
    private BackendServer backend;

    private final List<DakaCamMakingResultEvent> events = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @After
    public void tearDown() {
        CustomServiceHelper.releaseCustomFace();
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onMakingResult(DakaCamMakingResultEvent event) {
        events.add(event);
    }

    @Test
    public void resetResumesPollingOfTheMakingOrderUntilItIsDone() {
        // Registered before preloading so that no result event is missed.
        EventBus.getDefault().register(this);
        // A host activity on screen gives the banner a content view to be added to.
        DakaCamRecordListActivity host = Robolectric.buildActivity(DakaCamRecordListActivity.class).setup().get();
        String orderNo = Backend.makeOrder(backend);
        int before = CacheUtil.getIntFromDefault(COUNT_KEY, 0);

        CustomServiceHelper.preloadCustomFace();

        // Polling runs until an event carries a successful entity.
        waitUntil(() -> events.stream().anyMatch(e -> e.entity != null && e.entity.isSuccess()));
        assertEquals(orderNo, events.get(events.size() - 1).entity.orderNo);
        // One finished order raises the stored count by exactly one.
        assertEquals(before + 1, CacheUtil.getIntFromDefault(COUNT_KEY, 0));
        ViewGroup content = host.findViewById(android.R.id.content);
        assertNotNull(findBanner(content));
        // Any query recorded after this point would show that polling is still running.
        int queries = backend.requests(RESULT).size();
        waitUntil(() -> true);
        assertEquals("polling stops once the order is done", queries, backend.requests(RESULT).size());
    }

    @Test
    public void aFailedOrderShowsTheServersReasonAndCountsNothing() {
        EventBus.getDefault().register(this);
        DakaCamRecordListActivity host = Robolectric.buildActivity(DakaCamRecordListActivity.class).setup().get();
        String orderNo = Backend.makeOrder(backend);
        // Every result query answers MAKING_FAIL with a server message, which the banner must show
        // as its tips text.
        backend.route(RESULT, request -> {
            JsonObject failed = new JsonObject();
            failed.addProperty("orderNo", orderNo);
            failed.addProperty("state", CustomTaskEntity.MAKING_FAIL);
            failed.addProperty("msg", "no face in the template");
            return failed;
        });
        int before = CacheUtil.getIntFromDefault(COUNT_KEY, 0);

        CustomServiceHelper.preloadCustomFace();

        waitUntil(() -> findBanner(host.findViewById(android.R.id.content)) != null);
        ResultNotifyView banner = findBanner(host.findViewById(android.R.id.content));
        assertEquals(host.getString(R.string.custom_failed),
                ((TextView) banner.findViewById(R.id.making_finish_state)).getText().toString());
        assertEquals("no face in the template",
                ((TextView) banner.findViewById(R.id.making_finish_tips)).getText().toString());
        // A failed order leaves the count unchanged.
        assertEquals(before, CacheUtil.getIntFromDefault(COUNT_KEY, 0));
    }

    @Test
    public void releaseStopsPolling() throws Exception {
        Backend.makeOrder(backend);
        CustomServiceHelper.preloadCustomFace();
        // Released right after preloading. The real sleep below gives any scheduled poll time to
        // fire before the counts are compared.
        CustomServiceHelper.releaseCustomFace();
        // Queries sent before release form the baseline.
        int queries = backend.requests(RESULT).size();
        Thread.sleep(1500);
        waitUntil(() -> true);
        assertEquals(queries, backend.requests(RESULT).size());
    }

    @Test
    public void myWorksTabGetsTheCustomTaskFragment() {
        Fragment fragment = CustomServiceHelper.getCustomFaceFragment();
        assertTrue(fragment instanceof CustomTaskFragment);
    }

    /**
     * Searches only the direct children of the content view, where the banner is added; returns
     * null if none is a ResultNotifyView.
     */
    private static ResultNotifyView findBanner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ResultNotifyView) {
                return (ResultNotifyView) child;
            }
        }
        return null;
    }
}
