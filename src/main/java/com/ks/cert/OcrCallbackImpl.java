/*
 * Receives the SDK's OCR result and posts it to the activity's UI thread as an OcrResultRunnable,
 * which reaches certManager and activity back through this callback; errorMsg is not passed on.
 */
package com.ks.cert;

import android.app.Activity;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;

class OcrCallbackImpl implements SDKCallBack.OcrCallback {

    final CertManager certManager;
    final Activity activity;

    OcrCallbackImpl(CertManager certManager, Activity activity)
    {
        this.certManager = certManager;
        this.activity = activity;
    }

    // errorCode==0 表示识别成功；idCard 为身份证号，realName 为姓名
    @Override
    public void onOcrFinish(int errorCode, String errorMsg, String idCard, String realName)
    {
        activity.runOnUiThread(new OcrResultRunnable(this, errorCode, idCard, realName));
    }
}
