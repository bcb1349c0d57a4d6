/*
 * Gives each response unchanged to the inner callback from inside a Runnable run by
 * BytedFaceLiveManager.executeInMainThread, rather than calling it directly from onRequestFinish.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

public final class MainThreadForwardCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    public MainThreadForwardCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(final BDResponse bDResponse) {
        BytedFaceLiveManager.getInstance().executeInMainThread(new Runnable() {
            @Override
            public final void run() {
                // MainThreadForwardCallback.this is needed because inside the Runnable a bare this
                // would refer to the Runnable.
                MainThreadForwardCallback.this.callback.onRequestFinish(bDResponse);
            }
        });
    }
}
