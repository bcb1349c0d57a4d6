package com.ks.galberio.ui;

import android.view.View;

import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.AppServiceHelper;
import com.ks.galberio.R;

/**
 * Handles the camera permission requested from the null cell. When granted, the confirm screen
 * opens with an empty path. When denied, a toast shows, and the skip button appears only in
 * once certification has passed and after storage permission was also denied.
 */
class CameraPermissionCallback extends PermissionResultCallback {
    final DakaCamFaceSelectActivity activity;

    CameraPermissionCallback(DakaCamFaceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        super.onDenied();
        activity.showLongToastById(R.string.dakacam_video_camera_tip);

        if (AppServiceHelper.isCertPassed() && activity.hasCameraPermission) {
            activity.skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void openConfirmActivity() {
        DakaCamTemplateConfirmActivity.startActivity(activity, activity.template, "");
    }

    @Override
    public void onGranted() {
        activity.post(this::openConfirmActivity);
    }
}
