/*
 * Uploads a local file to an OSS bucket and reports progress, the public URL or an error code to
 * an UploadListener. Each upload builds its own credential provider and its own OSSClient for the
 * entity's endpoint; the provider fetches temporary STS credentials from the app's own API
 * whenever the OSS client asks for a token. The put runs asynchronously with a CRC64 check. On
 * completion the returned ETag is compared with the local file's MD5 before a public object URL is
 * handed back. A single lazily created instance is shared through getInstance.
 */
package com.ks.base.cloud;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ks.base.cloud.entity.FetchStsEntity;
import com.ks.base.http.BaseResponse;
import com.ks.base.http.HttpManager;
import com.ks.base.storage.UploadStsEntity;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.VideoLogger;

import java.io.File;

import upload.StsApi;
import upload.UploadListener;

public class AliUploadService extends UploadService {

    /**
     * Used as the log tag for the messages this service writes.
     */
    private final String serviceName = "AliOssUploadService";
    private static AliUploadService instance;

    private AliUploadService() {
    }

    public static AliUploadService getInstance() {
        if (instance == null) {
            instance = new AliUploadService();
        }
        return instance;
    }

    @Override
    protected void upload(String filePath, String objectKey, FetchStsEntity entity, UploadListener callback) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("") {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                // The token request is a blocking execute call, so it runs on whichever thread the
                // OSS client uses to ask for credentials.
                try {
                    //在方法中请求后台获取鉴权信息
                    BaseResponse<UploadStsEntity> authResult = HttpManager.getInstance()
                            .createApi(StsApi.class)
                            .getOssSts()
                            .execute().body();
                    VideoLogger.logObjectTagged(serviceName, "getFederationToken");
                    // These defaults are reported when the response body is null or carries no
                    // data. A non-200 body replaces them with its own code and message, e.g. code
                    // 403 gives "ErrorCode: 403| ErrorMessage: " plus the server message.
                    String errorCode = "-1";
                    String errorMessage = "参数错误";
                    if (authResult != null && authResult.getCode() == 200) {
                        if (authResult.getData() != null) {
                            String accessKeyId = authResult.getData().getAccessKeyId();
                            String accessKeySecret = authResult.getData().getAccessKeySecret();
                            String securityToken = authResult.getData().getSecurityToken();
                            String expiration = authResult.getData().getExpiration();
                            return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                        } else {
                            throw new ClientException("ErrorCode: " + errorCode + "| ErrorMessage: " + errorMessage);
                        }
                    } else {
                        if (authResult != null) {
                            errorCode = String.valueOf(authResult.getCode());
                            errorMessage = authResult.getMessage();
                        }
                        throw new ClientException("ErrorCode: " + errorCode + "| ErrorMessage: " + errorMessage);
                    }
                } catch (Exception e) {
                    throw new ClientException(e);
                }
            }
        };

        String endPoint = entity.endpoint;
        if (!TextUtils.isEmpty(endPoint) && !endPoint.startsWith("http")){
            endPoint = "https://" + endPoint;
        }

        OSSClient ossClient = new OSSClient(ApplicationHolder.getApplication(), endPoint, credentialProvider);
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(entity.bucketName, objectKey, filePath);
        // 上传文件时，可以指定文件的CRC64值，让OSS端进行校验。
        put.setCRC64(OSSRequest.CRC64Config.YES);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            notifyProgress(callback, filePath, request, currentSize, totalSize);
        });
        // 异步上传时可以设置进度回调。
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //检查md5
                File file = new File(filePath);
                // Success needs a result, a local file that still exists and a non-empty ETag, and
                // then an ETag equal, ignoring case, to the MD5 of the local file; any miss is
                // reported as code -300.
                boolean success = result != null && file.exists() && !TextUtils.isEmpty(result.getETag());
                success = success ? result.getETag().equalsIgnoreCase(Md5Util.md5File(file)) : false;
                if (success && ossClient != null && entity != null) {
                    // The URL is built only on success and is the public object URL for the same
                    // bucket and key.
                    String url = ossClient.presignPublicObjectURL(entity.bucketName, objectKey);
                    VideoLogger.logObjectTagged(serviceName, "onSuccess: url " + url);
                    if (callback!=null) {
                        callback.onSuccess(filePath, url);
                    }
                } else {
                    VideoLogger.logObjectTagged(serviceName, "onFail: md5 is error");
                    if (callback!=null) {
                        callback.onFailure(filePath, -300, "上传后的文件md5错误");
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                String msg = "";
                // Client and service exception texts are joined into one message, with the service
                // part after "___", and reported with code -200.
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    msg += msg + clientExcepion.toString();
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    msg += "___";
                    msg += serviceException.toString();
                }
                VideoLogger.debug(msg);
                if (callback!=null) {
                    callback.onFailure(filePath, -200, msg);
                }
            }
        });
    }

    private static void notifyProgress(UploadListener callback, String filePath, PutObjectRequest request, long currentSize, long totalSize) {
        // Multiplies in long before dividing so large sizes do not overflow int. For example, 250
        // of 1000 bytes gives 25, and the result is truncated, so 999 of 1000 gives 99.
        int progress = (int) (currentSize * 100 / totalSize);
        if (callback!=null) {
            callback.onProgress(filePath, progress);
        }
    }
}
