/*
 * Drives face-based real-name certification through the bytedcert SDK. showRealNameDialog leads,
 * via AkConfirmListener and AkResponseCallback, to a credential fetch; startUpload then configures
 * SDK signing and video upload, and startOcr opens ID-card capture. OcrResultRunnable stores the
 * recognised name and number in realName and idCardNo before calling startCertProcess, which reads
 * them into the liveness parameters. TokenCallback and FaceCertResultCallback then run face
 * certification, and showCertResult displays the outcome, while each finished video upload reports
 * its token to the server and deletes the local file.
 */
package com.ks.cert;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;
import com.bytedance.labcv.bytedcertsdk.tos.BytedCertTosInfo;
import com.bytedance.labcv.bytedcertsdk.utils.FileUtils;
import com.ks.base.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.cert.entity.CertResultInfo;
import com.ks.cert.entity.VolcCertAkInfoEntity;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import java.util.HashMap;

import exception.ApiException;

/**
 * 人脸实名认证管理器
 */
public class CertManager {

    /**
     * Created on the first getInstance call and kept afterwards; the package's callbacks reach it
     * either through passed references or through getInstance.
     */
    private static CertManager certImpl;
    private final String TAG = "CertManager";
    /**
     * Filled from a successful OCR and read by startCertProcess; the values remain from the last
     * run until overwritten.
     */
    String realName;
    String idCardNo;

    private CertManager(){}

    public static CertManager getInstance(){
        if (certImpl == null) {
            certImpl = new CertManager();
        }
        return certImpl;
    }

    private void reportOcrResult(String realName, String idCardNo){
        HttpManager.getInstance().createApi(CertApi.class).realNameCert(realName, idCardNo)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        VideoLogger.infoTagged("cert", "上报ocr结果:" + o.toString());
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.infoTagged("cert", "上报ocr结果:" + e.getMessage());
                    }
                });
    }

    /**
     * 向服务端上报字节跳动token及认证结果
     */
    private void reportBytedToken(String bytedToken, int authResult){
        // Success and failure are only logged and do not affect the rest of the flow.
        HttpManager.getInstance().createApi(CertApi.class).queryRealNameCert(bytedToken, authResult)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        VideoLogger.infoTagged("cert", o.toString());
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.infoTagged("cert", e.getMessage());
                    }
                });
    }

    /**
     * A null or empty message falls back to the default prompt text, and confirming starts the
     * credential fetch.
     */
    public void showRealNameDialog(BaseActivity activity, String message){

        OneButtonDialog.create(activity)
                .setContentText(TextUtils.isEmpty(message) ? activity.getString(R.string.custom_dialog_need_cert_localvideo) : message)
                .setTitleText(activity.getString(R.string.base_dialog_tip))
                .setListener(new AkConfirmListener(this, activity))
                .setConfirmText(activity.getString(R.string.custom_dialog_to_realname))
                .show();
    }

    /**
     * 配置实名认证参数及录像上传回调
     */
    final void startUpload(Activity activity, VolcCertAkInfoEntity entity) {
        // Without an access key this shows a toast and returns; AkResponseCallback then does not
        // call startOcr.
        if (entity == null || TextUtils.isEmpty(entity.ak)) {
            Toast.makeText(activity, activity.getString(R.string.custom_no_ak_sk), Toast.LENGTH_LONG).show();
            return;
        }
        String ak = entity.ak;
        String sk = entity.sk;
        String stsToken = entity.stsToken;
        String bucketName = entity.bucket;
        String endpoint = entity.endpoint;
        String bucketDomain = entity.bucketDomain;
        // The SDK receives the signing keys before the storage info, and both are built from the
        // same credential set.
        BytedFaceLiveManager.getInstance().setSignAccessKeySecretAccessKey(activity,
                stsToken, ak, sk);

        BytedCertTosInfo bytedCertTosInfo = BytedCertTosInfo.createTosInfo(ak, sk, stsToken,
                bucketName, endpoint, bucketDomain);
        /**
         * 配置录制、上传参数和提供录像上传的回调
         */
        BytedFaceLiveManager.getInstance()
                .configRecordeAndUploadParams(bytedCertTosInfo, new SDKCallBack.UploadVideoCallback() {

                    @Override
                    public void onUploadFinsh(String token, int code, String msg, String filePath) {//上传结束回调
                        // The token is masked as *** when present, so its value is not written to
                        // the log.
                        VideoLogger.infoTagged(TAG, "BytedFaceLiveManager onUploadFinsh bytedToken:" + (TextUtils.isEmpty(token) ? "" : "***") + "-errorCode:" + code + "-errorMsg:" + msg + "-filePath:" + filePath);
                        // The report and the file deletion run on the main thread through the SDK,
                        // and the result is always sent as 0. The report is sent before deletion,
                        // so a deletion exception is only printed.
                        BytedFaceLiveManager.getInstance().executeInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                reportBytedToken(token, 0);

                                try {
                                    FileUtils.deleteFileByPath(filePath);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }

                });
    }

    /**
     * The OCR result comes back through OcrCallbackImpl, which continues the flow on the UI
     * thread.
     */
    final void startOcr(Activity activity){
        /**
         * 分为两部分：
         * 1. 拍照获得身份证号、姓名；
         * 2. 拍摄视频
         * 唤起身份证拍照界面，识别成功返回身份证信息，继续执行步骤 BytedFaceLiveManager.startBytedToken()进行视频录制认证
         */
        BytedFaceLiveManager.getInstance().doOCRH5(activity, new OcrCallbackImpl(this, activity));
    }

    /**
     * OCR之后进行人脸认证
     */
    final void startCertProcess(Activity activity) {
        VideoLogger.infoTagged(TAG, "startCertProcess");

        // Raw map handed straight to the SDK: the name and number come from the fields set by
        // OcrResultRunnable, and the motion values are passed as strings.
        HashMap params = new HashMap();
        params.put("idcard_name", realName);
        params.put("idcard_no", idCardNo);
        params.put("motion_list", "0,1,2,3");
        params.put("motion_count", String.valueOf(3));

        // The token request is posted to the UI thread through StartTokenRunnable.
        activity.runOnUiThread(new StartTokenRunnable(this, params, activity));
    }

    /**
     * Hides the loading indicator first, since the credential failure path reaches this while
     * loading may still be visible.
     */
    final void showCertInfoError(BaseActivity activity) {
        activity.dismissLoadingDialog();
        OneButtonDialog myDialog = OneButtonDialog.create(activity);
        myDialog.setTitleText(activity.getString(R.string.base_dialog_tip))
                .setContentText(activity.getString(R.string.cert_info_error))
                .show();
    }

    final void showOcrError(Activity activity) {
        OneButtonDialog myDialog = OneButtonDialog.create(activity);
        myDialog.setTitleText(activity.getString(R.string.base_dialog_tip))
                .setContentText(activity.getString(R.string.cert_ocr_error))
                .show();
    }

    /**
     * The parameter order differs from the API call: idNum and name are swapped into
     * realNameCert(name, idNum). Results are only logged.
     */
    final void reportOcrInfo(String idNum, String name) {
        HttpManager.getInstance().createApi(CertApi.class).realNameCert(name, idNum)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        VideoLogger.infoTagged(TAG, "上报用户OCR信息:" + o.toString());
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.infoTagged(TAG, "上报用户OCR信息失败");
                    }
                });
    }

    public void showCertResult(Activity activity, CertResultInfo certResultInfo){
        // A null result shows nothing. On failure the dialog text is the message built by
        // FaceCertResultCallback, which is at most 200 characters.
        if (certResultInfo == null) return;
        String title;
        String content;
        if (certResultInfo.isSuccess){
            title = activity.getString(R.string.custom_cert_success);
            content = activity.getString(R.string.custom_cert_result_succ);
        } else{
            title = activity.getString(R.string.custom_cert_fail);
            content = certResultInfo.errorMsg;
        }
        OneButtonDialog.create(activity)
                .setContentText(content)
                .setTitleText(title)
                .setListener(new OneButtonDialog.OneButtonListener() {
                    // The confirm listener performs no action of its own.
                    @Override
                    public void onConfirm(OneButtonDialog dlg) {

                    }
                })
                .show();
    }
}
