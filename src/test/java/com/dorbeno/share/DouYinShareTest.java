/*
 * Starts a Douyin video share through ShareHelper.shareTemplate in mode 3, then plays the Douyin
 * app's answer by building DouYinEntryActivity with a hand-made intent. Each test first resets
 * JVM-wide static state, records the privacy agreement and runs the deferred application init,
 * then builds a host FragmentActivity. The share's listener appends one "kind channel" string per
 * callback to events, so each test checks the exact sequence the share and the answer produced.
 */
package com.dorbeno.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.dorbeno.share.douyinapi.DouYinEntryActivity;
import com.dorbeno.share.sharelib.views.ShareCallback;
import com.dorbeno.share.sharelib.views.ShareHelper;
import com.dorbeno.share.sharelib.views.ShareParams;
import com.dorbeno.share.sharelib.views.SharePlatform;
import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Douyin video share, as the share service's Douyin channel starts it (ShareHelper.shareTemplate
 * with mode 3), and the Douyin app's answer to DouYinEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DouYinShareTest {

    private FragmentActivity activity;
    /**
     * Callbacks in the order received; the channel prints as its enum name, such as DOU_YIN.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void agreeAndStart() throws Exception {
        FreshProcess.reset();
        // The agreement is recorded before the deferred init runs, as it would be after the user
        // accepted the terms.
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void videoGoesToDouYinAndItsAnswerReachesTheCaller() throws Exception {
        installDouYin();
        share(video());
        // The intent to Douyin is read from the application, where Robolectric records it.
        Intent toDouYin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DouYinOpenApi.DOUYIN_PACKAGE, toDouYin.getPackage());
        String shared = toDouYin.getStringArrayListExtra(DouYinOpenApi.EXTRA_VIDEO_PATHS).get(0);
        // The video is passed as a content URI of the app's file provider, not as its raw file
        // path.
        assertTrue(shared, shared.startsWith("content://com.dorbeno.bbx.fileprovider/"));
        assertEquals(Collections.singletonList("#face"), toDouYin.getStringArrayListExtra(DouYinOpenApi.EXTRA_HASHTAGS));
        // Douyin is told which entry activity to answer to; answer() addresses that same class.
        assertEquals("com.dorbeno.bbx.douyinapi.DouYinEntryActivity", toDouYin.getStringExtra(DouYinOpenApi.EXTRA_CALLER_ENTRY));

        // Error code 0 is a success: the entry reports it and finishes.
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, answer(0, 0)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(List.of("start DOU_YIN", "success DOU_YIN"), events);
    }

    @Test
    public void cancelAndFailureAnswersAreTold() throws Exception {
        installDouYin();
        share(video());
        // -2 with a sub code reports a cancel; -1 reports an error and shows the failure toast.
        Robolectric.buildActivity(DouYinEntryActivity.class, answer(-2, 20013)).setup();
        share(video());
        Robolectric.buildActivity(DouYinEntryActivity.class, answer(-1, 0)).setup();
        assertEquals("分享到抖音失败", ShadowToast.getTextOfLatestToast());
        // An intent without answer extras adds no event, as the final list shows.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup();

        assertEquals(List.of("start DOU_YIN", "cancel DOU_YIN", "start DOU_YIN", "error DOU_YIN"), events);
    }

    @Test
    public void missingDouYinOrVideoIsAnError() throws Exception {
        // Without Douyin installed the share fails at once with the not-installed toast.
        share(video());
        assertEquals("未安装抖音", ShadowToast.getTextOfLatestToast());
        installDouYin();
        // With Douyin present, a video file that does not exist also fails, with the failure
        // toast.
        share(new File(activity.getFilesDir(), "gone.mp4"));
        assertEquals("分享到抖音失败", ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("error DOU_YIN", "error DOU_YIN"), events);
        // Neither error got as far as starting Douyin.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void share(File video) {
        // Mode 3 on the Douyin channel is the video share; the listener records every callback.
        ShareParams params = new ShareParams()
                .setActivity(activity)
                .setMediaUrl(video.getPath())
                .setHashTags(Collections.singletonList("#face"))
                .setMode(3)
                .setListener(new ShareCallback() {
                    @Override
                    public void onStart(SharePlatform channel) {
                        events.add("start " + channel);
                    }

                    @Override
                    public void onSuccess(SharePlatform channel) {
                        events.add("success " + channel);
                    }

                    @Override
                    public void onCancel(SharePlatform channel) {
                        events.add("cancel " + channel);
                    }

                    @Override
                    public void onError(SharePlatform channel) {
                        events.add("error " + channel);
                    }
                });
        ShareHelper.shareTemplate(params, SharePlatform.DOU_YIN);
        // Lets the main-thread work the share posted run before its results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File video() throws Exception {
        File video = new File(activity.getFilesDir(), "work.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Eight bytes make the file exist and be non-empty; each call rewrites the same
            // work.mp4.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return video;
    }

    private static void installDouYin() {
        PackageInfo douYin = new PackageInfo();
        douYin.packageName = DouYinOpenApi.DOUYIN_PACKAGE;
        // Registers the Douyin package with Robolectric's package manager so installation checks
        // find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douYin);
    }

    /** The intent the Douyin app starts the caller's entry activity with to answer a share. */
    private static Intent answer(int errorCode, int subErrorCode) {
        // Addressed to the entry class the share named as caller; the error message is null only
        // when errorCode is 0.
        return new Intent()
                .setClassName("com.dorbeno.bbx", "com.dorbeno.bbx.douyinapi.DouYinEntryActivity")
                .putExtra(DouYinOpenApi.EXTRA_TYPE, 4)
                .putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, errorCode)
                .putExtra(DouYinOpenApi.EXTRA_SUB_ERROR_CODE, subErrorCode)
                .putExtra(DouYinOpenApi.EXTRA_ERROR_MSG, errorCode == 0 ? null : "share failed");
    }
}
