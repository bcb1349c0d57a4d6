// Stand-in for Aliyun OSS's PutObjectResult: the stored object's ETag (MD5 of its content).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
