/*
 * Tests for PermissionRequester, hosted by a fresh ContactUsActivity per test. A request first
 * shows an explanation dialog, and confirming it makes the activity request the permission from
 * the system. The test then plays the system's part by delivering a result through
 * onRequestPermissionsResult, and the Answer callback records what reached the caller. The
 * "request_permission_status" flag in CacheUtil reads true while a system request is pending and
 * false once it has been answered. An already granted permission skips both the dialog and the
 * request.
 */
package com.ks.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.ks.base.R;
import com.ks.base.ui.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.cache.CacheUtil;

/** A runtime permission is explained first, then asked of the system; the answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PermissionRequesterTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own activity and answer.
     */
    private final ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
    private final Answer answer = new Answer();

    @Test
    public void explainedRequestGrantedBySystemReachesCaller() {
        PermissionRequester.requestStoragePermissionSimple(activity, answer);
        Dialog explanation = latestDialog();
        assertEquals(activity.getString(R.string.request_storage_tip),
                ((TextView) explanation.findViewById(R.id.tv_content)).getText().toString());
        explanation.findViewById(R.id.tv_confirm).performClick();
        // The flag is set while the system request is out, between confirm and answer.
        assertTrue(CacheUtil.getBooleanFromDefault("request_permission_status", false));

        systemAnswers(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", answer.result);
        assertFalse(CacheUtil.getBooleanFromDefault("request_permission_status", true));
    }

    @Test
    public void deniedCameraShowsTheSettingsHint() {
        PermissionRequester.requestCameraPermission(activity, answer, true);
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        systemAnswers(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);

        assertEquals("denied", answer.result);
        TextView content = latestDialog().findViewById(R.id.tv_content);
        // After a denial a second dialog points the user to settings; latestDialog now returns
        // that newer dialog.
        assertEquals(activity.getString(R.string.noCameraPermissionDialogContent), content.getText().toString());
    }

    @Test
    public void grantedPermissionAnswersAtOnceWithoutDialog() {
        // Granted in advance, so the requester calls back synchronously without idling the looper
        // and shows no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        PermissionRequester.requestWallpaperPermission(activity, answer, true);
        assertEquals("granted", answer.result);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectedExplanationAsksNothing() {
        PermissionRequester.requestCameraPermissionDefault(activity, answer);
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        // Idling runs anything the cancel posted, so the null checks prove nothing was requested
        // or answered later.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(answer.result);
    }

    private void systemAnswers(String permission, int grant) {
        // The system request is made through the looper after confirm, so it is recorded only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked, and one grant result is delivered for
        // it.
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        // Idles again so the callback runs before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialog() {
        // Dialogs are shown through the paused looper, so idle first; the isShowing check guards
        // against picking up a dialog that was already dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static class Answer extends PermissionResultCallback {
        /**
         * Stays null until a callback runs; onGranted and onDenied each overwrite it.
         */
        String result;

        @Override
        public void onGranted() {
            result = "granted";
        }

        @Override
        public void onDenied() {
            result = "denied";
        }
    }
}
