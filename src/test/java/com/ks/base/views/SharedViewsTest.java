package com.ks.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ks.base.R;
import com.ks.base.fix.LaunchHookInstaller;
import com.ks.base.ui.ContactUsActivity;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.base.views.shimmer.BaseShimmerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared dialogs and widgets as their callers drive them, and the crash guard. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SharedViewsTest {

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
        dialog.setProgress(42);
        dialog.setProgress(130);

        assertEquals("42%", ((TextView) dialog.findViewById(R.id.down_percent_tv)).getText().toString());
        BaseColorfulRingProgressView ring = dialog.findViewById(R.id.download_progress);
        assertEquals(42, ring.getPercent());
        dialog.findViewById(R.id.icon_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
    }

    @Test
    public void shimmerRunsWhileAttachedUntilStopped() {
        BaseShimmerFrameLayout shimmer = new BaseShimmerFrameLayout(activity);
        shimmer.addView(new View(activity));
        activity.setContentView(shimmer);
        shimmer.layout(0, 0, 200, 80);
        shimmer.startShimmer();
        assertTrue(shimmer.isShimmerStarted());

        shimmer.stopShimmer();
        assertFalse(shimmer.isShimmerStarted());
    }

    @Test
    public void crashGuardSwallowsCrashMessageAndPassesOthers() {
        List<Integer> intercepted = new ArrayList<>();
        LaunchHookInstaller.install(activity.getApplication(), msg -> intercepted.add(msg.what));
        Object thread = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        Handler mH = ReflectionHelpers.getField(thread, "mH");

        mH.dispatchMessage(Message.obtain(mH, 0x86));
        assertEquals(1, intercepted.size());
        Handler.Callback callback = ReflectionHelpers.getField(mH, "mCallback");
        assertFalse(callback.handleMessage(Message.obtain(mH, 0x70)));
        assertEquals(1, intercepted.size());
    }
}
