// Stand-in for Volcengine TOS's PutObjectBasicInput (obfuscated name qmzv_2): PGdF is setBucket,
// bu5i setKey, F2BS setOptions, D0Dv setDataTransferListener.
package com.volcengine.tos.model.object;

import com.volcengine.tos.comm.event.DataTransferListener;

public class qmzv_2 {
    private String bucket;
    private String key;
    private HQB7_2 options;
    private DataTransferListener listener;

    public qmzv_2 PGdF(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public qmzv_2 bu5i(String key) {
        this.key = key;
        return this;
    }

    public qmzv_2 F2BS(HQB7_2 options) {
        this.options = options;
        return this;
    }

    public qmzv_2 D0Dv(DataTransferListener listener) {
        this.listener = listener;
        return this;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public HQB7_2 getOptions() {
        return options;
    }

    public DataTransferListener getListener() {
        return listener;
    }
}
