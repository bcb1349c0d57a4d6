/*
 * Cancel callback for the save progress dialog of the work result screen: it stops the view
 * model's download, closes the loading dialog and shows a toast saying the download was cancelled.
 */
package com.ks.videoedit.ui;

import com.ks.base.views.dialog.DialogCallback;
import com.ks.videoedit.R;

class DownloadCancelListener extends DialogCallback {
    final DakaCamWorkResultActivity activity;

    @Override
    public void onCancel() {
        super.onCancel();
        if (activity.viewModel != null) {
            activity.viewModel.cancelDownload();
        }
        activity.dismissLoadingDialog();
        activity.showLongToastById(R.string.cancel_download);
    }

    DownloadCancelListener(DakaCamWorkResultActivity dakaCamWorkResultActivity) {
        super();
        activity = dakaCamWorkResultActivity;
    }
}
