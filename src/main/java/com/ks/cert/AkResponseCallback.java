/*
 * Receives the credential response. On success it hides the loading indicator, passes the
 * credentials to CertManager to configure the SDK, and starts OCR only when an access key is
 * present. On failure it logs the message and shows the certificate-info error dialog.
 */
package com.ks.cert;

import android.text.TextUtils;

import com.ks.base.http.ApiSubscriber;
import com.ks.cert.entity.VolcCertAkInfoEntity;
import com.syridor.common.VideoLogger;

import exception.ApiException;

class AkResponseCallback extends ApiSubscriber<VolcCertAkInfoEntity> {

    final AkConfirmListener listener;

    AkResponseCallback(AkConfirmListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSuccess(VolcCertAkInfoEntity cAkInfo) {
        // A null entity still arrives here as a success, so it is logged and passed on rather than
        // routed to onFailure.
        VideoLogger.infoTagged("CertManager", cAkInfo != null ? "获取AK SK成功" : "获取ak sk 为空");
        listener.activity.dismissLoadingDialog();
        // Upload parameters are configured before OCR starts. Without an access key startUpload
        // only shows its toast, and OCR does not start.
        listener.certManager.startUpload(listener.activity, cAkInfo);
        if (cAkInfo != null && !TextUtils.isEmpty(cAkInfo.ak)) {
            listener.certManager.startOcr(listener.activity);
        }
    }

    @Override
    public void onFailure(ApiException ex)
    {
        VideoLogger.infoTagged("CertManager", new StringBuilder("获取AK SK信息失败").append(ex.getMessage()).toString());
        listener.activity.dismissLoadingDialog();
        listener.certManager.showCertInfoError(listener.activity);
    }
}
