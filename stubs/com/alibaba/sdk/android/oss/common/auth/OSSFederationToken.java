// Stand-in for Aliyun OSS's OSSFederationToken: temporary STS credentials.
package com.alibaba.sdk.android.oss.common.auth;

/**
 * Unlike the SDK's class, this has no getters for the security token or the expiration.
 */
public class OSSFederationToken {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;
    private final String expiration;

    public OSSFederationToken(String accessKeyId, String secretKeyId, String securityToken, String expiration) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }

    public String getTempAK() {
        return accessKeyId;
    }

    public String getTempSK() {
        return secretKeyId;
    }
}
