/*
 * Bean for temporary storage credentials: access key id, secret, security token and expiration,
 * each with a getter and a setter. expiration is also a public field, unlike the other three.
 */
package com.ks.base.storage;

import com.syridor.common.NotProguard;

@NotProguard
public class UploadStsEntity {
    private String accessKeyId;
    private String accessKeySecret;
    public String expiration;
    private String securityToken;

    @Override
    public String toString() {
        // Builds JSON-like text by string concatenation. Values are not escaped, and a null value
        // appears as "null" inside quotes.
        return "{" +
                "\"accessKeyId\":\"" + accessKeyId + '\"' +
                ",\"accessKeySecret\":\"" + accessKeySecret + '\"' +
                ",\"securityToken\":\"" + securityToken + '\"' +
                ",\"expiration\":\"" + expiration + '\"' +
                '}';
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
