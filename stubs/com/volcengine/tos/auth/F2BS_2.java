// Stand-in for Volcengine TOS's StaticCredentials (obfuscated name F2BS_2); sALb is
// withSecurityToken.
package com.volcengine.tos.auth;

public class F2BS_2 {
    private final String accessKeyId;
    private final String accessKeySecret;
    private String securityToken;

    public F2BS_2(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public F2BS_2 sALb(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public boolean isComplete() {
        return accessKeyId != null && !accessKeyId.isEmpty() && accessKeySecret != null && !accessKeySecret.isEmpty();
    }
}
