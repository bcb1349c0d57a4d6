// Stand-in for the face-liveness (bytedcertsdk) SDK's loading dialog type.
package com.bytedance.labcv.bytedcertsdk.dialog;

public interface ICertLoadingDialog {
    void show();

    void dismiss();
}
