// Stand-in for the face-liveness (bytedcertsdk) SDK's loading dialog: a plain progress dialog.
package com.bytedance.labcv.bytedcertsdk.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialogFactory {
    public static ICertLoadingDialog create(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        return new ICertLoadingDialog() {
            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }
        };
    }
}
