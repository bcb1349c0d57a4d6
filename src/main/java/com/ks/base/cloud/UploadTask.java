/*
 * Runs one file upload to a TOS bucket on the thread that VolcUploadService starts for it. It sets
 * the content length from the file, attaches a TransferListener for progress and blocks in
 * putObjectFromFile. On return it reports a URL built from the bucket domain and object key.
 * Errors reach the listener as code 1000 for TosException and 1001 for anything else.
 */
package com.ks.base.cloud;

import android.text.TextUtils;

import com.ks.base.cloud.entity.FetchStsEntity;
import com.volcengine.tos.TOSV2;
import com.volcengine.tos.model.object.ObjectMetaRequestOptions;
import com.volcengine.tos.model.object.PutObjectFromFileInput;
import com.volcengine.tos.model.object.PutObjectBasicInput;
import com.volcengine.tos.TosException;
import com.syridor.common.VideoLogger;

import java.io.File;

import upload.UploadListener;

class UploadTask implements Runnable {
    final VolcUploadService service;
    final String filePath;
    final FetchStsEntity entity;
    final String objectKey;
    final UploadListener callback;
    final TOSV2 tosClient;

    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
        try {
            // File.length returns 0 for a missing file, so the declared length is whatever the
            // file holds at this moment.
            ObjectMetaRequestOptions meta = new ObjectMetaRequestOptions().setContentLength(new File(filePath).length());
            PutObjectBasicInput putObjectInput = new PutObjectBasicInput();
            PutObjectBasicInput req = putObjectInput.setBucket(entity.bucketName).setKey(objectKey).setOptions(meta);
            req.setDataTransferListener(new TransferListener(this));
            //上传本地文件
            PutObjectFromFileInput input = new PutObjectFromFileInput().setPutObjectBasicInput(req).setFilePath(filePath);
            // Blocks until the put finishes; reaching the next line is treated as success.
            tosClient.putObjectFromFile(input);
            if (callback!=null) {
                String objectUrl = "https://" + entity.bucketDomain + "/" + objectKey;
                callback.onSuccess(filePath, objectUrl);
                VideoLogger.infoTagged("putObjectFromFile", "putObject succeed, object's url: " + objectUrl);
            }
        } catch (TosException e) {
            if (callback!=null) {
                String msg = "上传文件发生错误:";
                if (!TextUtils.isEmpty(e.getMessage())) {
                    msg = e.getMessage();
                }
                // TosException failures report code 1000 with the exception message, or the fixed
                // text when that message is empty.
                callback.onFailure(filePath, 1000, msg);
            }
        } catch (Exception e) {
            if (callback != null) {
                // Any other exception uses code 1001 and passes its message through even when that
                // message is null.
                callback.onFailure(filePath, 1001, e.getMessage());
            }
        }
    }

    UploadTask(VolcUploadService volcUploadService, String filePath, FetchStsEntity fetchStsEntity, String objectKey, UploadListener listener, TOSV2 tosClientV2) {
        this.service = volcUploadService;
        this.filePath = filePath;
        this.entity = fetchStsEntity;
        this.objectKey = objectKey;
        this.callback = listener;
        this.tosClient = tosClientV2;
    }
}
