/*
 * Forwards a granted storage permission to the template page, which then runs goToEditor.
 */
package com.ks.videoedit.ui;

import com.ks.base.permission.PermissionResultCallback;

 class PermissionCallback extends PermissionResultCallback {
    final DakaCamTemplateResultActivity activity;

     PermissionCallback(DakaCamTemplateResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.goToEditor();
    }
}
