// Stand-in for Volcengine TOS's ObjectMetaRequestOptions (obfuscated name HQB7_2); Qq60 is
// setContentLength.
package com.volcengine.tos.model.object;

public class HQB7_2 {
    private long contentLength = -1;

    public HQB7_2 Qq60(long contentLength) {
        this.contentLength = contentLength;
        return this;
    }

    public long getContentLength() {
        return contentLength;
    }
}
