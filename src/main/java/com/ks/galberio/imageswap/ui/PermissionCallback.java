/*
 * Storage-permission callback for ImageConfirmActivity's album button: once permission is granted
 * it opens the album grid with the activity's template and closes the confirm page.
 */
package com.ks.galberio.imageswap.ui;

import com.ks.base.permission.PermissionResultCallback;

class PermissionCallback extends PermissionResultCallback {
    final ImageConfirmActivity activity;

    PermissionCallback(ImageConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        super.onGranted();
        ImageAlbumActivity.startActivity(activity, activity.templateEntity);
        activity.finish();
    }
}
