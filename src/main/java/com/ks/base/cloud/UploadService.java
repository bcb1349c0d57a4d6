package com.ks.base.cloud;

import com.ks.base.cloud.entity.FetchStsEntity;

import upload.UploadListener;

/**
 * The timeouts are in milliseconds and are read by VolcUploadService when it builds its client.
 */
public abstract class UploadService {
    private static final String TAG = "CloudUploadService";
    protected int connectTimeout = 1000 * 30 ;//连接超时时间 单位毫秒。默认：30 * 1000
    protected int uploadTimeout = 1000 * 60;//上传文件超时时间 单位毫秒，上传需要设置文件超时时间，
    // 默认：60 * 1000。设置方法与 connectTimeout 相同
    protected int readTimeout = 1000 * 10;// 读取超时时间 单位毫秒。默认：10 * 1000

    /**
     * 根据渠道不同获取不同渠道的上传服务
     *
     * @param cloudName 谁家的sts
     * @return
     */
    public static UploadService getService(String cloudName) {
        // Only "ali" selects AliUploadService. Every other value, including null, unknown names
        // and "vol", gets VolcUploadService.
        UploadService uploadService;
        if (cloudName != null) {
            if (cloudName.equals(CloudType.ALIYUN)) {
                uploadService = AliUploadService.getInstance();
            } else if (cloudName.equals(CloudType.VOLCENGINE)) {
                uploadService = VolcUploadService.getInstance();
            } else {
                uploadService = VolcUploadService.getInstance();
            }
        } else {
            uploadService = VolcUploadService.getInstance();
        }
        return uploadService;
    }

    /**
     * 上传到云
     *
     * @param filePath 上传的文件路径
     * @param objectKey 在云上的路径
     * @param entity sts
     * @param callback 回调
     */
    protected abstract void upload(String filePath, String objectKey, FetchStsEntity entity, UploadListener callback);
}
