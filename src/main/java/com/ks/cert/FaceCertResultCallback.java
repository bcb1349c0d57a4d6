/*
 * Turns the SDK's face-certification result into a CertResultInfo and shows it through the
 * CertManager singleton. A zero code means success; any other code produces a failure message,
 * extended with the algorithm status when jsonData carries one. The dialog uses the activity held
 * by the StartTokenRunnable behind this callback's TokenCallback.
 */
package com.ks.cert;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.ks.base.R;
import com.ks.cert.entity.CertResultInfo;
import com.syridor.common.VideoLogger;

import org.json.JSONObject;

class FaceCertResultCallback implements SDKCallBack.ResultCallback {

    final TokenCallback tokenCallback;

    FaceCertResultCallback(TokenCallback callback)
    {
        tokenCallback = callback;
    }

    @Override
    public void onResultFinish(int errorCode, String errorMsg, JSONObject jsonData)
    {
        String message = new StringBuilder("errorCode=").append(errorCode).append("  errorMsg=").append(errorMsg).append(" jsonData:").append(jsonData.toString()).toString();
        VideoLogger.infoTagged("CertManager", message);

        //errorCode 与 SDK错误码返回一致
        CertResultInfo certResultInfo = new CertResultInfo();
        certResultInfo.errorCode = errorCode;
        if (errorCode != 0)
        { //受错误码影响认证结果不通过
            // Starts from the localized failure text; org.json's getJSONObject, getInt and
            // getString throw when a key is missing, which sends control to the catch.
            String errorStrLocal = tokenCallback.runnable.activity.getString(R.string.custom_cert_result_fail);
            try {
                JSONObject algError = jsonData.getJSONObject("algorithm_base_resp");
                if (algError != null){
                    int statusCode = algError.getInt("status_code");
                    String statusMsg = algError.getString("status_message");
                    errorStrLocal = new StringBuilder(errorStrLocal).append(", CODE:").append(statusCode).append(", MSG:").append(statusMsg).toString();
                }
            } catch (Exception ex) {
                // In this fallback the text carries the SDK errorCode instead of the algorithm
                // status.
                errorStrLocal = new StringBuilder(tokenCallback.runnable.activity.getString(R.string.custom_cert_result_fail)).append(",CODE:").append(errorCode).append(",MSG:").append(errorStrLocal).toString();
            }
            // Capped at 200 characters, so a 250-character message keeps only its first 200.
            certResultInfo.errorMsg = (errorStrLocal != null && errorStrLocal.length() > 200) ? errorStrLocal.substring(0, 200) : errorStrLocal;
        }
        certResultInfo.isSuccess = (errorCode == 0);

        CertManager.getInstance().showCertResult(tokenCallback.runnable.activity, certResultInfo);
    }
}
