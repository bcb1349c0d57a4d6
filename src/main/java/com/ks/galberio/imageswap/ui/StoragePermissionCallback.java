/*
 * Handles the storage-permission result for the face picker's album button: a denial shows a
 * toast, and a grant opens the album screen with the picker's template, then closes the picker.
 */
package com.ks.galberio.imageswap.ui;

import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.utils.ToastUtils;
import com.ks.galberio.R;
import com.syridor.common.ApplicationHolder;

class StoragePermissionCallback extends PermissionResultCallback {
    final ImageSelectFragment fragment;

    @Override
    public void onDenied() {
        super.onDenied();
        ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.image_storage_tip);
    }

    @Override
    public void onGranted() {
        super.onGranted();
        ImageAlbumActivity.startActivity(fragment.getActivity(), fragment.selectedTemplate);
        fragment.dismiss();
    }

     StoragePermissionCallback(ImageSelectFragment imageSelectFragment) {
        this.fragment = imageSelectFragment;
    }
}
