/*
 * Defers delivery of a response by wrapping the call to the inner callback in a Runnable handed to
 * BytedFaceLiveManager.executeInMainThread; the response itself is passed on unchanged.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

final class MainThreadCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    MainThreadCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(final BDResponse bDResponse) {
        BytedFaceLiveManager.getInstance().executeInMainThread(new Runnable() {
            @Override
            public final void run() {
                MainThreadCallback.this.callback.onRequestFinish(bDResponse);
            }
        });
    }
}
