/*
 * Handles the camera permission result for ImageDetailActivity: a grant passes the tapped template
 * to requestRewardAndUse, and a denial shows a long toast through the activity.
 */
package com.ks.galberio.imageswap.ui;

import com.ks.base.permission.PermissionResultCallback;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageEntity;

class StorageRequestCallback extends PermissionResultCallback {

    final ImageDetailActivity activity;
    final ImageEntity entity;

    @Override
    public void onDenied() {
        super.onDenied();
        activity.showLongToastById(R.string.image_storage_tip);
    }

    StorageRequestCallback(ImageDetailActivity activity, ImageEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void onGranted() {
        activity.requestRewardAndUse(entity);
    }
}
