/*
 * Runs a two-step runtime permission flow for storage, camera and wallpaper access on top of
 * RxPermissions. Each request method first checks whether the permission is already held and, if
 * so, calls onGranted at once. Otherwise it shows a rationale dialog; on confirm, its listener
 * sets the cached flag request_permission_status to true and starts the system request. The
 * matching observer receives the boolean result, resets that flag, reports a statistics event,
 * calls onGranted or onDenied, and optionally shows a one-button dialog explaining the denial.
 * Declining the rationale dialog, or an exception during setup, ends the flow without calling the
 * callback.
 */
package com.ks.base.permission;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.cache.CacheUtil;
import app.stats.CommonStatistics;
import com.ks.base.R;
import com.ks.base.statistics.BasePropEvent;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class PermissionRequester {
    /**
     * Informational dialog with only a title and text, shown by CameraPermissionObserver after a
     * denial when showDialogOnDeny is true; showNoStorageDialog and showNoWallpaperDialog below do
     * the same for their observers.
     */
    public static void showNoCameraDialog(Activity activity) {
        OneButtonDialog.create(activity)
                .setTitleText(activity.getString(R.string.base_dialog_tip))
                .setContentText(activity.getString(R.string.noCameraPermissionDialogContent))
                .show();
    }

    public static void showNoStorageDialog(Activity activity) {
        OneButtonDialog.create(activity)
                .setTitleText(activity.getString(R.string.base_dialog_tip))
                .setContentText(activity.getString(R.string.noStoragePermissionDialogContent))
                .show();
    }

    public static void showNoWallpaperDialog(Activity activity) {
        OneButtonDialog.create(activity)
                .setTitleText(activity.getString(R.string.base_dialog_tip))
                .setContentText(activity.getString(R.string.noWallPaperPermissionDialogContent))
                .show();
    }

    /**
     * Sends one event with a fixed page name and type; callers in this class pass show, allow or
     * deny as the event id.
     */
    static void reportCameraAccess(String eventId) {
        BasePropEvent basePropEvent = new BasePropEvent();
        basePropEvent.pageName = "target";
        basePropEvent.type = "cameraaccess";
        basePropEvent.eventId = eventId;
        CommonStatistics.reportEvent(basePropEvent);
    }

    /**
     * Same event shape for the storage outcome; only allow and deny are sent from this class, with
     * no show event on confirm.
     */
    static void reportPhotoAccess(String eventId) {
        BasePropEvent basePropEvent = new BasePropEvent();
        basePropEvent.pageName = "target";
        basePropEvent.type = "photoaccess";
        basePropEvent.eventId = eventId;
        CommonStatistics.reportEvent(basePropEvent);
    }

    /**
     * isShowNoPermissionDialog is stored in the listener as showDialogOnDeny and decides whether a
     * denial is followed by showNoStorageDialog. callback may be null, since every call site
     * checks it.
     */
    public static void requestStoragePermission(FragmentActivity activity, PermissionResultCallback callback, boolean isShowNoPermissionDialog) {
        try {
            // The same RxPermissions instance is handed to the listener, so the later system
            // request runs against this activity.
            RxPermissions rxPermissions = new RxPermissions(activity);
            // Already-granted permissions skip both dialogs and the statistics events.
            if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (callback != null) {
                    callback.onGranted();
                }
                return;
            }
            // The rationale dialog is the only way onward: the listener's onCancel is empty, so
            // rejecting it leaves the callback uncalled.
            TwoButtonDialog.create(activity)
                    .setContentText(activity.getString(R.string.request_storage_tip))
                    .setTitleText(activity.getString(R.string.request_permission_title))
                    .setConfirmText(activity.getString(R.string.base_continue))
                    .setCancelText(activity.getString(R.string.base_reject))
                    .setListener(new StoragePermissionListener(
                            rxPermissions, callback, isShowNoPermissionDialog, activity))
                    .show();
        } catch (Exception e) {
            // Failures while creating RxPermissions or the dialog are only printed; the callback
            // gets neither onGranted nor onDenied.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestStoragePermission, for CAMERA; its listener also reports a show event
     * before the system prompt.
     */
    public static void requestCameraPermission(FragmentActivity activity, PermissionResultCallback callback, boolean isShowNoPermissionDialog) {
        try {
            RxPermissions rxPermissions = new RxPermissions(activity);
            if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                if (callback != null) {
                    callback.onGranted();
                }
                return;
            }
            TwoButtonDialog.create(activity)
                    .setContentText(activity.getString(R.string.request_camera_tip))
                    .setTitleText(activity.getString(R.string.request_permission_title))
                    .setConfirmText(activity.getString(R.string.base_continue))
                    .setCancelText(activity.getString(R.string.base_reject))
                    .setListener(new CameraPermissionListener(
                            rxPermissions, callback, isShowNoPermissionDialog, activity))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera request with no follow-up dialog on denial; behaves exactly like
     * requestCameraPermissionSimple.
     */
    public static void requestCameraPermissionDefault(FragmentActivity activity, PermissionResultCallback callback) {
        requestCameraPermission(activity, callback, false);
    }

    /**
     * Same flow for SET_WALLPAPER, ending in showNoWallpaperDialog on denial when asked.
     */
    public static void requestWallpaperPermission(FragmentActivity activity, PermissionResultCallback callback, boolean isShowNoPermissionDialog) {
        try {
            RxPermissions rxPermissions = new RxPermissions(activity);
            if (rxPermissions.isGranted(Manifest.permission.SET_WALLPAPER)) {
                if (callback != null) {
                    callback.onGranted();
                }
                return;
            }
            TwoButtonDialog.create(activity)
                    .setContentText(activity.getString(R.string.request_wall_paper_tip))
                    .setTitleText(activity.getString(R.string.request_permission_title))
                    .setConfirmText(activity.getString(R.string.base_continue))
                    .setCancelText(activity.getString(R.string.base_reject))
                    .setListener(new WallpaperPermissionListener(
                            rxPermissions, callback, isShowNoPermissionDialog, activity))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the boolean RxPermissions emits for the wallpaper request and dispatches it through
     * the listener's callback, activity and showDialogOnDeny.
     */
    static class WallpaperPermissionObserver implements Observer<Boolean> {

        WallpaperPermissionObserver(WallpaperPermissionListener listener) {
            this.listener = listener;
        }

        final WallpaperPermissionListener listener;

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Boolean isSuccess) {
            // Resets the flag that onConfirm set to true, so the flag is true only from the start
            // of the system request until its result arrives.
            CacheUtil.putBooleanToDefault("request_permission_status", false);
            if (isSuccess) {
                reportCameraAccess("allow");
                if (listener.callback != null) {
                    listener.callback.onGranted();
                }
            } else {
                reportCameraAccess("deny");
                if (listener.callback != null) {
                    listener.callback.onDenied();
                }
                // onDenied runs before the explanation dialog, so a callback sees the denial
                // whether or not the dialog appears.
                if (listener.showDialogOnDeny) {
                    showNoWallpaperDialog(listener.activity);
                }
            }
        }

        /**
         * Errors are dropped here: no callback method runs, and request_permission_status keeps
         * the true value set in onConfirm.
         */
        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Camera counterpart of WallpaperPermissionObserver, showing showNoCameraDialog on denial.
     */
    static class CameraPermissionObserver implements Observer<Boolean> {

        CameraPermissionObserver(CameraPermissionListener listener) {
            this.listener = listener;
        }

        final CameraPermissionListener listener;

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Boolean isSuccess) {
            CacheUtil.putBooleanToDefault("request_permission_status", false);
            if (isSuccess) {
                reportCameraAccess("allow");
                if (listener.callback != null) {
                    listener.callback.onGranted();
                }
            } else {
                reportCameraAccess("deny");
                if (listener.callback != null) {
                    listener.callback.onDenied();
                }
                if (listener.showDialogOnDeny) {
                    showNoCameraDialog(listener.activity);
                }
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Storage counterpart, reporting through reportPhotoAccess and showing showNoStorageDialog on
     * denial.
     */
    static class StoragePermissionObserver implements Observer<Boolean> {

        StoragePermissionObserver(StoragePermissionListener listener) {
            this.listener = listener;
        }

        final StoragePermissionListener listener;

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Boolean isSuccess) {
            CacheUtil.putBooleanToDefault("request_permission_status", false);
            if (isSuccess) {
                reportPhotoAccess("allow");
                if (listener.callback != null) {
                    listener.callback.onGranted();
                }
            } else {
                reportPhotoAccess("deny");
                if (listener.callback != null) {
                    listener.callback.onDenied();
                }
                if (listener.showDialogOnDeny) {
                    showNoStorageDialog(listener.activity);
                }
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Carries the request arguments from the request method to the moment the user confirms;
     * WallpaperPermissionObserver reads its final fields directly.
     */
    static class WallpaperPermissionListener implements TwoButtonDialog.TwoButtonListener {
        WallpaperPermissionListener(RxPermissions rxPermissions, PermissionResultCallback callback, boolean showDialogOnDeny, FragmentActivity activity) {
            this.rxPermissions = rxPermissions;
            this.callback = callback;
            this.showDialogOnDeny = showDialogOnDeny;
            this.activity = activity;
        }

        final RxPermissions rxPermissions;
        final PermissionResultCallback callback;
        final boolean showDialogOnDeny;
        final FragmentActivity activity;

        @Override
        public void onConfirm(TwoButtonDialog twoButtonDialog) {
            // The flag is written before the request starts, so it is already true while the
            // system prompt is showing.
            CacheUtil.putBooleanToDefault("request_permission_status", true);
            rxPermissions.request(Manifest.permission.SET_WALLPAPER)
                    .subscribe(new WallpaperPermissionObserver(this));
        }

        /**
         * Empty: declining the rationale ends the flow silently, with no onDenied call, event or
         * dialog.
         */
        @Override
        public void onCancel(TwoButtonDialog twoButtonDialog) {

        }
    }

    /**
     * Camera counterpart of WallpaperPermissionListener.
     */
    static class CameraPermissionListener implements TwoButtonDialog.TwoButtonListener {
        CameraPermissionListener(RxPermissions rxPermissions, PermissionResultCallback callback, boolean showDialogOnDeny, FragmentActivity activity) {
            this.rxPermissions = rxPermissions;
            this.callback = callback;
            this.showDialogOnDeny = showDialogOnDeny;
            this.activity = activity;
        }

        final RxPermissions rxPermissions;
        final PermissionResultCallback callback;
        final boolean showDialogOnDeny;
        final FragmentActivity activity;

        @Override
        public void onConfirm(TwoButtonDialog twoButtonDialog) {
            CacheUtil.putBooleanToDefault("request_permission_status", true);
            // Only the camera flow reports a show event, sent when the user confirms and before
            // the system prompt appears.
            reportCameraAccess("show");
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(new CameraPermissionObserver(this));
        }

        @Override
        public void onCancel(TwoButtonDialog twoButtonDialog) {

        }
    }

    /**
     * Same as requestCameraPermissionDefault: a camera request without the denial dialog.
     */
    public static void requestCameraPermissionSimple(FragmentActivity activity, PermissionResultCallback callback) {
        requestCameraPermission(activity, callback, false);
    }

    /**
     * Storage counterpart of WallpaperPermissionListener.
     */
    static class StoragePermissionListener implements TwoButtonDialog.TwoButtonListener {
        StoragePermissionListener(RxPermissions rxPermissions, PermissionResultCallback callback, boolean showDialogOnDeny, FragmentActivity activity) {
            this.rxPermissions = rxPermissions;
            this.callback = callback;
            this.showDialogOnDeny = showDialogOnDeny;
            this.activity = activity;
        }

        final RxPermissions rxPermissions;
        final PermissionResultCallback callback;
        final boolean showDialogOnDeny;
        final FragmentActivity activity;

        @Override
        public void onConfirm(TwoButtonDialog twoButtonDialog) {
            CacheUtil.putBooleanToDefault("request_permission_status", true);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new StoragePermissionObserver(this));
        }

        @Override
        public void onCancel(TwoButtonDialog twoButtonDialog) {

        }
    }

    /**
     * Storage request without the denial dialog.
     */
    public static void requestStoragePermissionSimple(FragmentActivity activity, PermissionResultCallback callback) {
        requestStoragePermission(activity, callback, false);
    }
}
