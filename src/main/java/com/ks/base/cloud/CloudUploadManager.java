/*
 * Entry point for cloud uploads: it checks that the file exists and looks up STS credentials for
 * the given id in an in-memory cache. When the cached entry is missing or no longer valid, it
 * fetches fresh credentials, caches them and calls upload again. That second call hands the file
 * to the provider service chosen by the entity's cloudName. Results and failures reach the caller
 * through the UploadListener.
 */
package com.ks.base.cloud;

import exception.ApiException;

import android.text.TextUtils;

import com.ks.base.R;
import com.ks.base.cloud.entity.FetchStsEntity;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import java.io.File;
import java.util.HashMap;

import upload.StsApi;
import upload.UploadListener;

public class CloudUploadManager {
    private static CloudUploadManager instance;
    private String tag = "CloudUploadManager";
    //缓存不同类型对应的sts
    protected HashMap<Integer, FetchStsEntity> stsCache = new HashMap<>();

    /**
     * 获取sts
     *
     * @param id       根据不同类型获取sts
     * @param callback
     */
    public static void fetchSts(int id, UploadCallback callback) {
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the UploadCallback methods run on the main thread.
        HttpManager.getInstance().createApi(StsApi.class)
                .getSts(id)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.main())
                .subscribe(new ApiSubscriber<FetchStsEntity>() {

                    @Override
                    public void onSuccess(FetchStsEntity result) {
                        if (result != null) {
                            // The fetch time is stamped before the validity check so the entity
                            // carries when it was obtained; a null or invalid entity is reported
                            // as -22.
                            result.requestTime = System.currentTimeMillis();
                        }
                        if (callback != null) {
                            //必须携带时间。这样判断是否过期
                            if (result == null || !result.isValid()) {
                                callback.onFailure(-22, "onResponse:获取云sts失败");
                                return;
                            }
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (callback != null) {
                            if (e != null) {
                                callback.onFailure(e.code, e.getMessage());
                            } else {
                                // A failure with no exception object gets code -21.
                                callback.onFailure(-21, "onFailure:获取云sts失败");
                            }
                        }
                    }
                });
    }

    public static CloudUploadManager getInstance() {
        if (instance == null) {
            instance = new CloudUploadManager();
        }
        return instance;
    }

    /**
     * 上传至云
     *
     * @param filePath  上传的文件路径
     * @param objectKey 在云上的路径
     * @param id        sts的id
     * @param callback  上传回调
     */
    public void upload(String filePath, String objectKey, int id, UploadListener callback) {
        // A blank path or a missing file fails with code -1 before any network call.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            callback.onFailure(filePath, -1, ApplicationHolder.getApplication().getString(R.string.base_upload_fail_nofile));
            return;
        }
        FetchStsEntity entity = stsCache.get(id);
        if (entity == null || !entity.isValid()) {
            //如果获取的sts为null或者过期、不存在，则需要重新获取
            stsCache.remove(id);
            //缓存无或者已过期，需要重新准备多一个第三方的sts
            fetchSts(id, new UploadCallback() {
                @Override
                public void onSuccess(FetchStsEntity result) {
                    stsCache.put(id, result);
                    VideoLogger.infoTagged(tag, "FetchStsCallback onSuccess");
                    // Called again after caching so that the now valid entry takes the direct
                    // upload branch.
                    upload(filePath, objectKey, id, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    VideoLogger.infoTagged(tag, "FetchStsCallback onFail: code=" + code + " msg=" + msg);
                    // STS fetch failures reach the listener as code -11, with the fetch message
                    // appended to the localized failure text.
                    callback.onFailure(filePath, -11, ApplicationHolder.getApplication().getString(R.string.base_upload_fail) + msg);
                }
            });
        } else {
            //缓存中有，直接使用缓存中的sts
            String cloudName = entity.cloudName;
            // Passes the cached entity straight to the provider service chosen by its cloudName.
            UploadService.getService(cloudName).upload(filePath, objectKey, entity, callback);
        }
    }

}
