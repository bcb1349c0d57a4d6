package com.ks.base.cloud;

import com.ks.base.cloud.entity.FetchStsEntity;
import com.volcengine.tos.OJ9c_2;
import com.volcengine.tos.YkIX_2;
import com.volcengine.tos.auth.F2BS_2;
import com.volcengine.tos.q5YX_2;
import com.volcengine.tos.transport.aq0L_2;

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

    /**
     * A new client is built on every call from the STS credentials, region and endpoint in entity,
     * with the timeouts from UploadService.
     */
    @Override
    public void upload(String filePath, String objectKey, FetchStsEntity entity, UploadListener callback) {
        // 配置客户端超时时间
        aq0L_2 tternConfig = aq0L_2.fGW6()
                .M6CX(2)//在请求出错时，重试次数
                .budR(connectTimeout)// 连接超时时间
                .PGdF(uploadTimeout)// socket超时时间
                .sALb(readTimeout).fGW6();

        q5YX_2 clientConfig = q5YX_2
                .M6CX()
                .M6CX(tternConfig)
                .Y5Wh(entity.region)
                .YSyw(entity.endpoint)
                .aq0L(new F2BS_2(entity.accessKeyId, entity.secretAccessKey).sALb(entity.sessionToken)).fGW6();
        // The upload runs on its own new thread, so every callback from UploadTask arrives on that
        // thread, not the caller's.
        OJ9c_2 tosClient = new YkIX_2().wOH2(clientConfig);
        //在线程里面执行上传
        new Thread(new UploadTask(this, filePath, entity, objectKey, callback, tosClient)).start();
    }
}
