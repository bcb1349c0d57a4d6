/*
 * Acts on the OCR outcome on the UI thread. Success reports the recognised data, stores it on
 * CertManager and starts face certification; any non-zero code shows the OCR error dialog instead.
 */
package com.ks.cert;

class OcrResultRunnable implements Runnable {

    final OcrCallbackImpl ocrCallback;
    final int errorCode;
    final String idCard;
    final String realName;

    OcrResultRunnable(OcrCallbackImpl ocrCallback, int errorCode, String idCard, String realName)
    {
        this.ocrCallback = ocrCallback;
        this.errorCode = errorCode;
        this.idCard = idCard;
        this.realName = realName;
    }

    @Override
    public void run()
    {
        if (errorCode == 0)
        {
            ocrCallback.certManager.reportOcrInfo(idCard, realName);
            // These fields must be set before startCertProcess, which reads them into the SDK
            // parameters.
            ocrCallback.certManager.idCardNo = idCard;
            ocrCallback.certManager.realName = realName;
            ocrCallback.certManager.startCertProcess(ocrCallback.activity);
        } else {
            ocrCallback.certManager.showOcrError(ocrCallback.activity);
        }
    }
}
