/*
 * Drives the finished-video screen, DakaCamWorkResultActivity, and the ResultNotifyView banner
 * against a BackendServer that each case starts and stops. Every case makes an order through
 * Backend and reads it back with finishedWork. It opens the screen with that order as the
 * "param_template" extra and clicks one control. It then pumps the paused main looper through
 * waitUntil until a toast, a started activity or finishing shows the outcome. Because the looper
 * is paused, main-thread work posted by the screen runs only while waitUntil or an explicit idle
 * turns it. The delete case also listens on the default EventBus, collecting each
 * DakaCamDeleteResultEvent into deleted.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.utils.DownloadUtils;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamDeleteResultEvent;
import com.ks.videoedit.ui.DakaCamWorkResultActivity;
import com.ks.videoedit.view.ResultNotifyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The finished custom video: save, share and delete, and the result banner that leads to it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkResultTest {
    /**
     * A new server per case, so orders and deleted works from one case are not seen by the next.
     */
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onDeleted, and only while the delete case has registered this object with
     * EventBus.
     */
    private final List<DakaCamDeleteResultEvent> deleted = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
        // Done before any screen opens, since the save and share cases start their downloads as
        // soon as their button is clicked.
        DownloadUtils.initDownloader();
        // Granted up front so saving to the camera folder is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        // Runs after every case, including those that never registered; greenrobot EventBus logs a
        // warning for a subscriber that was never registered instead of throwing, so those cases
        // still tear down normally.
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    /**
     * With the default POSTING mode the event arrives on whatever thread posted it, and is
     * appended to deleted there.
     */
    @Subscribe
    public void onDeleted(DakaCamDeleteResultEvent event) {
        deleted.add(event);
    }

    /** An order the backend has finished, as the result query returns it. */
    private CustomTaskEntity finishedWork() {
        String orderNo = Backend.makeOrder(backend);
        CustomTaskEntity work = null;
        // The result is asked for twice and only the second answer is kept; that second answer
        // must already be a success, or the assertion below stops the case.
        for (int i = 0; i < 2; i++) {
            work = Backend.api().queryResult(orderNo).blockingFirst().getData();
        }
        assertTrue(work.isSuccess());
        return work;
    }

    private DakaCamWorkResultActivity open(CustomTaskEntity work) {
        // The entity travels as a Serializable extra; the banner case reads it back the same way
        // with getSerializableExtra.
        Intent intent = new Intent(app, DakaCamWorkResultActivity.class).putExtra("param_template", work);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views exist for findViewById.
        return Robolectric.buildActivity(DakaCamWorkResultActivity.class, intent).setup().get();
    }

    @Test
    public void saveDownloadsTheVideoIntoTheCameraFolder() {
        DakaCamWorkResultActivity activity = open(finishedWork());
        activity.findViewById(R.id.detail_save_to_album).performClick();

        // Waits for the success toast, then expects at least one file in DCIM/Camera under the
        // app's external files dir; listFiles gives null when that folder was never made, and the
        // null check turns that into a failure.
        waitUntil(() -> app.getString(R.string.sync_to_gallery_success).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(app.getExternalFilesDir(""), "DCIM/Camera").listFiles();
        assertTrue(saved != null && saved.length > 0);
    }

    @Test
    public void aFailedDownloadIsNotTakenForASavedVideo() {
        CustomTaskEntity work = finishedWork();
        // Points the work at a file the backend does not serve, so the download is meant to fail.
        work.videoUrl = backend.baseUrl() + "videoedit/files/missing.mp4";
        DakaCamWorkResultActivity activity = open(work);
        activity.findViewById(R.id.detail_save_to_album).performClick();
        // shownToastCount counts every toast of this case, so 1 here and 2 below mean exactly one
        // toast per click.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.sync_to_gallery_fail), ShadowToast.getTextOfLatestToast());

        // A second click must fail again with the same toast, showing that the earlier failed
        // attempt left nothing the screen takes for a saved video.
        activity.findViewById(R.id.detail_save_to_album).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.sync_to_gallery_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheDownloadedVideoOverThroughTheFileProvider() {
        DakaCamWorkResultActivity activity = open(finishedWork());
        activity.findViewById(R.id.detail_share_layout).performClick();

        // A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes
        // it from the queue when it is read.
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started intent is a chooser that wraps the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri must come from the app's "<package>.fileprovider" authority rather than a
        // plain file path.
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
    }

    @Test
    public void deleteRemovesTheWorkAtTheServerAndTellsTheList() {
        // Registered before the delete, so the event posted when the delete finishes is not
        // missed.
        EventBus.getDefault().register(this);
        CustomTaskEntity work = finishedWork();
        DakaCamWorkResultActivity activity = open(work);
        // The top-right icon opens a confirm dialog from the base module, whose confirm button is
        // clicked next.
        activity.findViewById(R.id.work_right_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();

        // The screen finishing marks the end of the delete round trip.
        waitUntil(activity::isFinishing);
        assertEquals(work.orderNo, deleted.get(0).workInfo.orderNo);
        // The first page of the server's custom tasks must be empty, so the work was removed at
        // the server and not only on screen.
        assertTrue(Backend.api().listCustomTasks(1).blockingFirst().getData().list.isEmpty());
    }

    @Test
    public void theSuccessBannerOpensTheFinishedVideo() {
        CustomTaskEntity work = finishedWork();
        // A bare FragmentActivity is enough to host the banner and record the activity it starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResultNotifyView banner = new ResultNotifyView(host);
        banner.setData(work);
        assertEquals(app.getString(R.string.make_success),
                ((android.widget.TextView) banner.findViewById(R.id.making_finish_state)).getText().toString());
        banner.findViewById(R.id.making_finish_content).performClick();

        // No wait is needed here: the click starts the result screen at once, so its intent is
        // already queued.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DakaCamWorkResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.orderNo, ((CustomTaskEntity) next.getSerializableExtra("param_template")).orderNo);
    }
}
