/*
 * Lazily created singleton that builds a new TOS client for every upload from the STS entity's
 * region, endpoint, temporary key pair and session token. The client uses the timeouts inherited
 * from UploadService and two retries. Each upload then starts an UploadTask on a new thread, so
 * upload returns before the transfer runs.
 */
package com.ks.base.cloud;

import com.ks.base.cloud.entity.FetchStsEntity;
import com.volcengine.tos.TOSV2;
import com.volcengine.tos.TOSV2ClientBuilder;
import com.volcengine.tos.auth.StaticCredentials;
import com.volcengine.tos.TOSClientConfiguration;
import com.volcengine.tos.transport.TransportConfig;

import upload.UploadListener;

public class VolcUploadService extends UploadService {
    private final String serviceName = "VolTosUploadService";
    private static VolcUploadService instance;

    private VolcUploadService() {
    }

    public static VolcUploadService getInstance() {
        if (instance == null) {
            instance = new VolcUploadService();
        }
        return instance;
    }

    @Override
    public void upload(String filePath, String objectKey, FetchStsEntity entity, UploadListener callback) {
        // 配置客户端超时时间
        TransportConfig transportConfig = TransportConfig.builder()
                .maxRetryCount(2)//在请求出错时，重试次数
                .connectTimeoutMills(connectTimeout)// 连接超时时间
                .writeTimeoutMills(uploadTimeout)// socket超时时间
                .readTimeoutMills(readTimeout).build();

        // StaticCredentials carries the entity's keys and session token unchanged; nothing here
        // refreshes them during the upload.
        TOSClientConfiguration clientConfig = TOSClientConfiguration
                .builder()
                .transportConfig(transportConfig)
                .region(entity.region)
                .endpoint(entity.endpoint)
                .credentials(new StaticCredentials(entity.accessKeyId, entity.secretAccessKey).withSecurityToken(entity.sessionToken)).build();
        // Not cached: each call creates its own client, and the UploadTask holds the only
        // reference to it.
        TOSV2 tosClient = new TOSV2ClientBuilder().build(clientConfig);
        //在线程里面执行上传
        new Thread(new UploadTask(this, filePath, entity, objectKey, callback, tosClient)).start();
    }
}
