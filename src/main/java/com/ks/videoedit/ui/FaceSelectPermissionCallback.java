/*
 * Handles the camera-permission result for the face sheet: on grant it opens the confirm screen
 * with the sheet's task and an empty string, then dismisses the sheet.
 */
package com.ks.videoedit.ui;

import com.ks.base.permission.PermissionResultCallback;

class FaceSelectPermissionCallback extends PermissionResultCallback {
    final FaceSelectFragment fragment;

    @Override
    public void onGranted() {
        super.onGranted();
        DakaCamCustomConfirmActivity.startActivity(this.fragment.getActivity(), this.fragment.taskEntity, "");
        this.fragment.dismiss();
    }

    FaceSelectPermissionCallback(FaceSelectFragment fragment) {
        this.fragment = fragment;
    }
}
