/*
 * Handles the SDK token result: with a zero code and both tokens non-empty it starts face
 * certification, whose result goes to FaceCertResultCallback; otherwise it shows the OCR error
 * dialog through the runnable's CertManager.
 */
package com.ks.cert;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;

class TokenCallback implements  SDKCallBack.BytedTokenCallback {

    final StartTokenRunnable runnable;

    TokenCallback(StartTokenRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onBytedTokenFinish(int errorCode, String errorMessage, String token, String autoToken)
    {
        if (errorCode == 0 && !token.isEmpty() && !autoToken.isEmpty()) {
            BytedFaceLiveManager.getInstance().startFaceCert(runnable.activity, true, token, autoToken, new FaceCertResultCallback(this));
        } else{
            runnable.certManager.showOcrError(runnable.activity);
        }
    }
}
