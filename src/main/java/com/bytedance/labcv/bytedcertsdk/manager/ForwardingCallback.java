/*
 * Passes each response to the wrapped callback unchanged, on the thread that delivered it, without
 * parsing or changing its status.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

final class ForwardingCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    ForwardingCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(BDResponse bDResponse) {
        this.callback.onRequestFinish(bDResponse);
    }
}
