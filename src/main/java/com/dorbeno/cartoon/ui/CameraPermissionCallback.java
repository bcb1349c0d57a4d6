/*
 * Camera-permission callback that, once permission is granted, posts a step onto the given
 * activity that opens the confirm screen with that activity's entity and an empty photo path.
 */
package com.dorbeno.cartoon.ui;

import com.ks.base.permission.PermissionResultCallback;

class CameraPermissionCallback extends PermissionResultCallback {

    final CartoonSelectActivity activity;

    CameraPermissionCallback(CartoonSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.post(this::openConfirm);
    }

    private void openConfirm() {
        CartoonConfirmActivity.startActivity(activity, activity.entity, "");
    }
}
