// Stand-in for Volcengine TOS's ObjectMetaRequestOptions, with the content length only.
package com.volcengine.tos.model.object;

public class ObjectMetaRequestOptions {
    private long contentLength = -1;

    public ObjectMetaRequestOptions setContentLength(long contentLength) {
        this.contentLength = contentLength;
        return this;
    }

    public long getContentLength() {
        return contentLength;
    }
}
