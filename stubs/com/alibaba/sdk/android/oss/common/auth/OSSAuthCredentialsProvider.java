// Stand-in for Aliyun OSS's OSSAuthCredentialsProvider. The app overrides getFederationToken to
// fetch STS credentials from its own server; the client asks for them before every upload.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

public abstract class OSSAuthCredentialsProvider {
    protected final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }

    /**
     * Abstract here; the SDK's version fetches from authServerUrl itself.
     */
    public abstract OSSFederationToken getFederationToken() throws ClientException;
}
