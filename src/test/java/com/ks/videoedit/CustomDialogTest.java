/*
 * Opens the custom-face sheet on a plain FragmentActivity through CustomServiceHelper and clicks
 * its entries: extract from a share link, the link guide video, and the record list. Each test
 * gets a new BackendServer. The extract entry first asks /a/custom/makingOrder whether an order is
 * in the making. The view-model tests call VideoExtractViewModel directly to check
 * /a/custom/analysisVideoUrl and the download of the video it returns. tearDown releases the
 * custom face service before the server stops.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.service.CustomServiceHelper;
import com.ks.base.utils.DownloadUtils;
import com.ks.videoedit.entity.DakaCamExtractResultEntity;
import com.ks.videoedit.ui.CustomDialogFragment;
import com.ks.videoedit.ui.DakaCamRecordListActivity;
import com.ks.videoedit.view.ExtractVideoDialog;
import com.ks.videoedit.vm.VideoExtractViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;

/** The custom dialog's three ways in, and the share-link extraction behind the first. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomDialogTest {
    private static final String MAKING_ORDER = "/a/custom/makingOrder";
    private static final String ANALYSIS = "/a/custom/analysisVideoUrl";
    private static final String LINK = "https://v.douyin.com/iRNBho6u/";
    private BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @After
    public void tearDown() {
        CustomServiceHelper.releaseCustomFace();
        backend.stop();
    }

    private FragmentActivity openCustomPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The sheet is added as a fragment tagged CustomDialogFragment. The wait returns once the
        // fragment manager holds it, and sheet() finds it by the same tag.
        CustomServiceHelper.showCustomFace(activity);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment") != null);
        return activity;
    }

    private static CustomDialogFragment sheet(FragmentActivity activity) {
        return (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
    }

    @Test
    public void extractAsksForALinkThenTheVipGateHoldsIt() {
        FragmentActivity activity = openCustomPage();
        // Counting makingOrder queries first proves that the extract click itself sends exactly
        // one.
        int orderQueries = backend.requests(MAKING_ORDER).size();
        sheet(activity).getView().findViewById(R.id.custom_main_extract).performClick();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExtractVideoDialog);
        assertEquals(orderQueries + 1, backend.requests(MAKING_ORDER).size());
        Dialog linkDialog = ShadowDialog.getLatestDialog();
        ((EditText) linkDialog.findViewById(R.id.editText_video_txt)).setText(LINK);
        // Confirming the link closes the link dialog. The next dialog is the high-VIP notice.
        linkDialog.findViewById(R.id.clipboard_confirm).performClick();
        waitUntil(() -> !linkDialog.isShowing());

        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        TextView content = vip.findViewById(com.ks.base.R.id.tv_content);
        assertEquals(app.getString(R.string.custom_need_to_be_highvip), content.getText().toString());
        // The VIP gate stops the flow before the server call, so no analysis request is sent.
        assertTrue(backend.requests(ANALYSIS).isEmpty());
    }

    @Test
    public void theLinkGuidePlaysTheBundledVideo() {
        // The guide video is a raw resource reached by an android.resource URI. ShadowMediaPlayer
        // needs media info for that exact data source, here 3000 ms long with no preparation
        // delay, before it can prepare the file.
        Uri guide = Uri.parse("android.resource://" + app.getPackageName() + "/" + com.ks.base.R.raw.extract);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, guide), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FragmentActivity activity = openCustomPage();
        sheet(activity).getView().findViewById(R.id.custom_main_extract).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExtractVideoDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_link_layout).performClick();

        Dialog guideDialog = ShadowDialog.getLatestDialog();
        ViewGroup video = guideDialog.findViewById(R.id.extract_guide_video);
        // The wait ends once the guide container has a first child with keepScreenOn set; the test
        // takes that as the video being shown.
        waitUntil(() -> video.getChildCount() > 0 && video.getChildAt(0).getKeepScreenOn());
    }

    @Test
    public void anOrderInTheMakingOnlyShowsAToast() {
        // An order made before the sheet opens makes the makingOrder query report one in progress.
        Backend.makeOrder(backend);
        FragmentActivity activity = openCustomPage();
        Dialog before = ShadowDialog.getLatestDialog();
        sheet(activity).getView().findViewById(R.id.custom_main_extract).performClick();

        waitUntil(() -> app.getString(R.string.custom_video_making).equals(ShadowToast.getTextOfLatestToast()));
        // Passes when the click opened no extract dialog: either the latest dialog is of another
        // kind, or it is the one shown before.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ExtractVideoDialog) || ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void recordOpensMyTemplates() {
        FragmentActivity activity = openCustomPage();
        sheet(activity).getView().findViewById(R.id.custom_from_record).performClick();

        // The record entry starts DakaCamRecordListActivity instead of showing a dialog.
        assertEquals(DakaCamRecordListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSupportedLinkIsExtractedAndTheServedVideoDownloaded() throws Exception {
        // downloadVideo goes through DownloadUtils, so its downloader is set up first.
        DownloadUtils.initDownloader();
        VideoExtractViewModel model = new VideoExtractViewModel();
        model.extractVideoInfo(LINK);
        waitUntil(() -> model.extractResult.getValue() != null);
        String video = model.extractResult.getValue().video;
        // The analysis answer points at a video on this backend, so the download stays local. The
        // URL itself is the failure message.
        assertTrue(video, video.startsWith(backend.baseUrl()));
        // The latest analysis request must carry the link unchanged as videoUrl.
        assertEquals(LINK, backend.requests(ANALYSIS).get(backend.requests(ANALYSIS).size() - 1).param("videoUrl"));

        model.downloadVideo(video);
        waitUntil(() -> model.downloadedPath.getValue() != null);
        File file = new File(model.downloadedPath.getValue());
        // The file lands in a directory named extract and must match, byte for byte, what the
        // backend serves at the same URL.
        assertTrue(file.getPath(), file.getParentFile().getPath().endsWith("extract"));
        try (InputStream in = new URL(video).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void anUnsupportedLinkIsRefusedWithTheServersMessage() {
        VideoExtractViewModel model = new VideoExtractViewModel();
        // seen starts as a non-null entity, so reaching null proves the observer received a null
        // result, not that nothing was posted.
        DakaCamExtractResultEntity[] seen = {new DakaCamExtractResultEntity()};
        model.extractResult.observeForever(result -> seen[0] = result);
        model.extractVideoInfo("https://example.com/watch?v=1");

        waitUntil(() -> seen[0] == null);
        assertNull(model.extractResult.getValue());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The toast shows the server's error message as is.
        assertEquals("unsupported share link", ShadowToast.getTextOfLatestToast());
    }
}
