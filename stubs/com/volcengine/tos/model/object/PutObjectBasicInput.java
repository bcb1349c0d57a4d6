// Stand-in for Volcengine TOS's PutObjectBasicInput: bucket, key, options and transfer listener
// of an object put.
package com.volcengine.tos.model.object;

import com.volcengine.tos.comm.event.DataTransferListener;

public class PutObjectBasicInput {
    private String bucket;
    private String key;
    private ObjectMetaRequestOptions options;
    private DataTransferListener listener;

    public PutObjectBasicInput setBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public PutObjectBasicInput setKey(String key) {
        this.key = key;
        return this;
    }

    public PutObjectBasicInput setOptions(ObjectMetaRequestOptions options) {
        this.options = options;
        return this;
    }

    public PutObjectBasicInput setDataTransferListener(DataTransferListener listener) {
        this.listener = listener;
        return this;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public ObjectMetaRequestOptions getOptions() {
        return options;
    }

    public DataTransferListener getListener() {
        return listener;
    }
}
