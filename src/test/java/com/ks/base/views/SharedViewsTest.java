/*
 * Drives shared UI pieces on a ContactUsActivity that is set up for each test instance. The tests
 * cover the download progress dialog's percent text, its ring and its close button, then the
 * shimmer layout's started state. The last test covers the FLAG_SECURE window flag, which the
 * stored allow_screenshot preference turns off for activities created after it is set.
 */
package com.ks.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ks.base.R;
import com.ks.base.ui.ContactUsActivity;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.base.views.shimmer.BaseShimmerFrameLayout;

import app.cache.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** Shared dialogs and widgets as their callers drive them, and the screens' screenshot setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SharedViewsTest {

    /**
     * JUnit creates a new test instance per test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

    @Test
    public void progressDialogShowsPercentAndCancelsOnce() {
        List<String> calls = new ArrayList<>();
        ProgressDialog dialog = ProgressDialog.create(activity)
                .withMessage(R.string.base_downloading)
                .withCallback(new DialogCallback() {
                    @Override
                    public void onCancel() {
                        calls.add("cancel");
                    }
                });
        dialog.show();
        // 42 is inside the range, so the text and the ring show it.
        dialog.setProgress(42);
        // The assertions below still expect 42, so a value above 100 must leave both the text and
        // the ring unchanged.
        dialog.setProgress(130);

        assertEquals("42%", ((TextView) dialog.findViewById(R.id.down_percent_tv)).getText().toString());
        BaseColorfulRingProgressView ring = dialog.findViewById(R.id.download_progress);
        assertEquals(42, ring.getPercent());
        // Closing through the icon must dismiss the dialog and call onCancel exactly once, counted
        // through the calls list.
        dialog.findViewById(R.id.icon_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
    }

    @Test
    public void shimmerRunsWhileAttachedUntilStopped() {
        BaseShimmerFrameLayout shimmer = new BaseShimmerFrameLayout(activity);
        shimmer.addView(new View(activity));
        // The layout is attached and given a 200x80 size before the shimmer starts, as the test
        // name requires.
        activity.setContentView(shimmer);
        shimmer.layout(0, 0, 200, 80);
        shimmer.startShimmer();
        assertTrue(shimmer.isShimmerStarted());

        shimmer.stopShimmer();
        assertFalse(shimmer.isShimmerStarted());
    }

    @Test
    public void screensAreSecureUntilScreenshotsAreAllowed() {
        // With the preference unset, the activity's window carries FLAG_SECURE, which blocks
        // screenshots.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        CacheUtil.putBooleanToDefault("allow_screenshot", true);
        // A new activity is built after storing the preference, so that the setting is in place
        // when that activity is created.
        Activity allowed = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(0, allowed.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
