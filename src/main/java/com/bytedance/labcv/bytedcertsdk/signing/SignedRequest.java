/*
 * Holds one request's method, path, query and headers. The constructor presets the host and form
 * content-type headers that the signer signs, and buildUrl joins host, path and query into an
 * HTTPS URL.
 */
package com.bytedance.labcv.bytedcertsdk.signing;

import com.bytedance.labcv.bytedcertsdk.common.HostConfig;

import java.util.HashMap;
import java.util.Map;

public final class SignedRequest {
    /**
     请求header
     */
    public Map<String, String> headers;
    String method;
    String path;
    String query;                 // signed query string
    Map<String, String> signedQuery;

    public SignedRequest() {
        headers = new HashMap<>();
        signedQuery = new HashMap<>();
        headers.put("host", HostConfig.getHost());
        headers.put("content-type", "application/x-www-form-urlencoded");
    }

    public final String buildUrl() {
        return "https://" + HostConfig.getHost() + this.path + '?' + this.query;
    }

    public final void addHeader(String key, String value) {
        this.headers.put(key, value);
    }
}
