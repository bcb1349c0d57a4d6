/*
 * Robolectric tests for the template flow, run with a paused main looper. Each test gets a fresh
 * local backend server, copies a shared sample video into a task entity, and opens a screen with
 * that task as the "param_template" extra. Most tests click next, poll until a dialog shows or an
 * intent is started, then check the task the intent carries and the requests the backend recorded.
 * One test calls the edit view model directly to see which cut type each video shape gets.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.ui.DakaCamTemplateResultActivity;
import com.ks.videoedit.ui.DakaCamVideoClipActivity;
import com.ks.videoedit.ui.DakaCamVideoFrameActivity;
import com.ks.videoedit.vm.CustomTemplateEditViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/** Making a template from a video: clip, upload and save, then pick the model-face frame. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TemplateEditTest {
    /**
     * Each path is used both to override the backend's reply and to read back the requests it
     * recorded.
     */
    private static final String SAVE = "/a/customV2/template/save";
    private static final String SAVE_FACE = "/a/customV2/template/saveModelFace";
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // A new server per test keeps route overrides and recorded requests from leaking into the
        // next test.
        backend = new BackendServer();
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Copies the sample under a nanoTime prefix, so every call makes a separate file that clipping
     * can overwrite without touching the shared source.
     */
    private CustomTaskEntity localVideo(int width, int height, int seconds) throws Exception {
        File video = new File(app.getExternalFilesDir(""), System.nanoTime() + "_local.mp4");
        Files.copy(Paths.get("stubs/backend/data/videoedit/shared.mp4"), video.toPath());
        CustomTaskEntity task = new CustomTaskEntity();
        task.localVideo = video.getPath();
        // nanoTime divided by 1000 gives a microsecond count, unique enough to tell tasks apart.
        task.createTime = System.nanoTime() / 1000;
        task.width = width;
        task.height = height;
        // Tests later set endTime as seconds times 1000, so a 10-second video clipped to its end
        // uses endTime 10_000.
        task.totalDuration = seconds;
        task.videoFrom = 2;
        return task;
    }

    private static <T extends Activity> T start(Class<T> type, CustomTaskEntity task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("param_template", task);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the poll saves it in a one-element
     * array instead of asking a second time.
     */
    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void nextClipsUploadsAndSavesTheTemplateThenOpensFramePick() throws Exception {
        CustomTaskEntity task = localVideo(1080, 1920, 12);
        DakaCamVideoClipActivity clip = start(DakaCamVideoClipActivity.class, task);
        clip.findViewById(R.id.clip_next).performClick();

        Intent next = waitForStart(clip);
        assertEquals(DakaCamVideoFrameActivity.class.getName(), next.getComponent().getClassName());
        CustomTaskEntity saved = (CustomTaskEntity) next.getSerializableExtra("param_template");
        assertTrue(saved.userTemplateId > 0);
        // After clipping, the task points at the clip cache file instead of the copied source
        // video.
        assertEquals(task.getClipCachePath(), saved.localVideo);
        assertTrue(new File(saved.localVideo).exists());
        // The URL is the failure message, so a mismatch shows the actual value.
        assertTrue(saved.templateUrl, saved.templateUrl.startsWith(backend.baseUrl() + "oss/"));
        // The clip screen must have posted its uploaded URL as videoUrl in the first save request.
        BackendServer.Request request = backend.requests(SAVE).get(0);
        assertEquals(saved.templateUrl, request.param("videoUrl"));
        assertTrue(clip.isFinishing());
    }

    @Test
    public void aTaskWithoutALocalVideoClosesTheClipScreen() throws Exception {
        // As on a device, the frame reader refuses an empty path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(""), new IllegalArgumentException());
        CustomTaskEntity task = localVideo(720, 1280, 5);
        // With the exception registered above, reading frames from this empty path fails as soon
        // as the screen starts.
        task.localVideo = "";
        DakaCamVideoClipActivity clip = start(DakaCamVideoClipActivity.class, task);
        // In paused mode, posted work runs only when the looper is idled, so the failure handling
        // needs this step before the screen can finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(clip.isFinishing());
    }

    @Test
    public void aRefusedTemplateShowsTheReasonAndLetsTheUserTryAgain() throws Exception {
        // The backend answers the save with state 500 and a reason, instead of returning a
        // template id.
        backend.route(SAVE, request -> {
            JsonObject refused = new JsonObject();
            refused.addProperty("state", 500);
            refused.addProperty("msg", "video too dark");
            return refused;
        });
        CustomTaskEntity task = localVideo(720, 1280, 5);
        DakaCamVideoClipActivity clip = start(DakaCamVideoClipActivity.class, task);
        View next = clip.findViewById(R.id.clip_next);
        next.performClick();

        // The button is disabled while the request runs, so seeing it enabled again along with the
        // dialog text means the refusal has been fully handled.
        waitUntil(() -> next.isEnabled() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_content) != null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_content);
        assertEquals("video too dark", content.getText().toString());
        // No intent was started, so a refused save keeps the user on the clip screen.
        assertNull(shadowOf(clip).getNextStartedActivity());
    }

    @Test
    public void aServerAskingForRealNameOpensTheCertDialogAndLetsTheUserGoOnAfterwards() throws Exception {
        backend.route(SAVE, request -> {
            JsonObject cert = new JsonObject();
            cert.addProperty("state", 636);
            cert.addProperty("msg", "verify your real name first");
            return cert;
        });
        DakaCamVideoClipActivity clip = start(DakaCamVideoClipActivity.class, localVideo(720, 1280, 5));
        View next = clip.findViewById(R.id.clip_next);
        next.performClick();

        // Waiting for a recorded request shows the dialog comes from the server reply and not from
        // a check made before sending.
        waitUntil(() -> !backend.requests(SAVE).isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_content) != null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_content);
        assertEquals("verify your real name first", content.getText().toString());
        // The next button is enabled again, so the user can retry after verifying.
        assertTrue(next.isEnabled());
    }

    @Test
    public void cutTypeFollowsSizeRangeAndFrameRate() throws Exception {
        CustomTemplateEditViewModel model = new CustomTemplateEditViewModel();
        CustomTaskEntity small = localVideo(720, 1280, 10);
        small.endTime = 10_000;
        // 720x1280 with endTime covering all 10 seconds needs no cut.
        assertEquals(CustomTemplateEditViewModel.NON_CUT_FLAG, model.getCutType(small));

        CustomTaskEntity wide = localVideo(1920, 1080, 10);
        wide.endTime = 10_000;
        // The same length at 1920x1080 asks for a resolution cut.
        assertEquals("CUT_RESOLUTION", model.getCutType(wide));

        CustomTaskEntity part = localVideo(720, 1280, 40);
        part.endTime = 30_000;
        // Keeping 30_000 of a 40-second video asks for a time cut.
        assertEquals("CUT_TIME", model.getCutType(part));

        CustomTaskEntity fast = localVideo(720, 1280, 10);
        fast.endTime = 10_000;
        // 600 frames over 10000 ms is 60 frames per second, which the model answers with a
        // frame-rate cut.
        ShadowMediaMetadataRetriever.addMetadata(fast.localVideo, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(fast.localVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "600");
        assertEquals("CUT_FPS", model.getCutType(fast));
    }

    @Test
    public void pickedFrameBecomesTheTemplatesModelFace() throws Exception {
        CustomTaskEntity task = localVideo(720, 1280, 3);
        // The template id returned by the backend helper is what the model-face request must send
        // back.
        task.userTemplateId = Backend.saveTemplate(backend);
        task.endTime = 3000;
        // Registers three frames at 0, 1 and 2 seconds (timestamps in microseconds), each a
        // different color, so the picker has exactly three.
        for (long i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF112233 + (int) i);
            ShadowMediaMetadataRetriever.addFrame(task.localVideo, i * 1_000_000L, frame);
        }
        DakaCamVideoFrameActivity frames = start(DakaCamVideoFrameActivity.class, task);
        androidx.recyclerview.widget.RecyclerView list = frames.findViewById(R.id.select_frame_recycler);
        // The list fills asynchronously; three items means every registered frame was read.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        frames.findViewById(R.id.select_frame_next).performClick();

        Intent next = waitForStart(frames);
        assertEquals(DakaCamTemplateResultActivity.class.getName(), next.getComponent().getClassName());
        CustomTaskEntity result = (CustomTaskEntity) next.getSerializableExtra("param_template");
        // The model-face request must name the saved template id.
        BackendServer.Request request = backend.requests(SAVE_FACE).get(0);
        assertEquals(String.valueOf(task.userTemplateId), request.param("customTemplateId"));
        // The uploaded frame URL becomes the result's cover URL.
        assertEquals(request.param("modelFaceUrl"), result.coverUrl);
        assertTrue(result.coverUrl.startsWith(backend.baseUrl() + "oss/"));
    }
}
