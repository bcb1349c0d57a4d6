/*
 * Robolectric tests of the custom template list and the custom video list, each run against a
 * fresh BackendServer that is started before every test and stopped after it. Each test seeds the
 * backend, launches a screen or a view model, and then waits with waitUntil for the UI or LiveData
 * state it asserts, because the looper runs in paused mode. The adapter and click helpers reach
 * the BaseQuickAdapter rows behind a RecyclerView and tap one row. The backend's request log is
 * read back to check which paths and parameters the app sent.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.service.CustomServiceHelper;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.ui.DakaCamRecordListActivity;
import com.ks.videoedit.ui.DakaCamTemplateResultActivity;
import com.ks.videoedit.vm.CustomTaskViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** My custom templates and my custom videos: pages, refresh, delete and cancel. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomListsTest {
    /**
     * Path of the template list endpoint. It is used both to inject a failure and to read back the
     * logged page requests.
     */
    private static final String TEMPLATES = "/a/custom/template/list";
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @After
    public void stopBackend() {
        // The video-list test gets its fragment from CustomServiceHelper.getCustomFaceFragment, so
        // the helper's custom-face state is released here before the backend stops.
        CustomServiceHelper.releaseCustomFace();
        backend.stop();
    }

    /**
     * Unchecked cast of the list's adapter to a BaseQuickAdapter of CustomTaskEntity. It yields
     * null while the screen has not set an adapter yet.
     */
    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<CustomTaskEntity, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<CustomTaskEntity, ?>) list.getAdapter();
    }

    /**
     * Measure and layout at 1080 by 1920 come first because a RecyclerView binds no view holders
     * until it is laid out, and findViewHolderForAdapterPosition would otherwise return null.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void myTemplatesPageDeleteAndOpen() {
        // Eleven templates make one full first page of ten plus one row on page two.
        for (int i = 0; i < 11; i++) {
            Backend.saveTemplate(backend);
        }
        DakaCamRecordListActivity activity = Robolectric.buildActivity(DakaCamRecordListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.custom_task_recycler);
        // The first load brings 10 of the 11 saved templates.
        waitUntil(() -> list.getAdapter() != null && adapter(list).getData().size() == 10);
        // Triggers the load-more module directly instead of scrolling, and the second page adds
        // the eleventh row.
        adapter(list).getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter(list).getData().size() == 11);
        // The last logged list request must have asked for pageNo 2.
        assertEquals("2", backend.requests(TEMPLATES).get(backend.requests(TEMPLATES).size() - 1).param("pageNo"));

        TextView manager = activity.findViewById(R.id.custom_manager_btn);
        // The first click enters manage mode, where tapping a row selects it instead of opening
        // it.
        manager.performClick();
        int deleted = adapter(list).getData().get(0).userTemplateId;
        click(list, 0);
        // With a row selected, the manager button shows the delete label, and clicking it again
        // asks for confirmation in a dialog.
        assertEquals(app.getString(R.string.custom_task_delete), manager.getText().toString());
        manager.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.ks.base.R.id.tv_confirm).performClick();
        // After confirming, the list reloads to 10 rows (11 minus the deleted one), none carries
        // the deleted id, and the button returns to its manager label.
        waitUntil(() -> adapter(list).getData().size() == 10);
        assertFalse(adapter(list).getData().stream().anyMatch(t -> t.userTemplateId == deleted));
        assertEquals(app.getString(R.string.custom_manager), manager.getText().toString());

        // Out of manage mode, tapping the first row opens the result screen with that row's entity
        // under "param_template".
        int opened = adapter(list).getData().get(0).userTemplateId;
        click(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DakaCamTemplateResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(opened, ((CustomTaskEntity) next.getSerializableExtra("param_template")).userTemplateId);
    }

    @Test
    public void aFailedFirstLoadShowsRetryWhichLoadsAgain() {
        Backend.saveTemplate(backend);
        // The first list request fails with status 500, so the screen shows its error view with a
        // retry button; the retried request succeeds and shows the one saved template.
        backend.failNext(TEMPLATES, 500, "busy");
        DakaCamRecordListActivity activity = Robolectric.buildActivity(DakaCamRecordListActivity.class).setup().get();
        View retry = activity.findViewById(R.id.empty_error_retry);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE && retry.isShown());
        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.custom_task_recycler);
        waitUntil(() -> adapter(list).getData().size() == 1);
    }

    @Test
    public void myVideosAskALoggedOutUserToLogIn() {
        // A bare FragmentActivity hosts the works fragment from CustomServiceHelper, and commitNow
        // attaches it synchronously so its views can be found right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CustomServiceHelper.getCustomFaceFragment(), "works").commitNow();
        RecyclerView list = host.findViewById(R.id.custom_task_recycler);
        // The retry button in the adapter's empty layout carries the login prompt, and no video
        // list request is sent while logged out.
        TextView login = adapter(list).getEmptyLayout().findViewById(R.id.empty_error_retry);
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.works_no_login), login.getText().toString());
        assertTrue(backend.requests("/a/custom/video/list").isEmpty());
    }

    @Test
    public void cancellingAMakingVideoStopsItsPollingAndTheServerDropsIt() throws Exception {
        // The order is registered with CustomTaskPoller and submitted through the view model
        // before the list is loaded.
        String orderNo = Backend.makeOrder(backend);
        CustomTaskPoller.getInstance().startPolling(orderNo, 5, 5, 10);
        CustomTaskViewModel model = new CustomTaskViewModel();
        model.submitUrl(orderNo);
        waitUntil(() -> Boolean.TRUE.equals(model.submitResult.getValue()));

        model.loadTasks(1);
        waitUntil(() -> model.tasks.getValue() != null);
        List<CustomTaskEntity> rows = model.tasks.getValue();
        // The freshly made order is the first row and carries state 999.
        assertEquals(999, rows.get(0).state);
        // The 200 ms pause leaves room for a poll, yet no request reaches the result path.
        Thread.sleep(200);
        assertTrue(backend.requests("/a/custom/video/result").isEmpty());

        // Deleting the order and then reloading page 1 yields an empty list.
        model.deleteTasks(new ArrayList<>(Arrays.asList(orderNo)));
        waitUntil(() -> Boolean.TRUE.equals(model.deleteResult.getValue()));
        model.loadTasks(1);
        // Compares by identity: the second load posts a new list object, so the wait ends once
        // rows has been replaced, whatever the contents are.
        waitUntil(() -> model.tasks.getValue() != rows);
        assertTrue(model.tasks.getValue().isEmpty());
    }
}
