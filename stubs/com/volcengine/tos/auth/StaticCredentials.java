// Stand-in for Volcengine TOS's StaticCredentials: access key pair and optional security token.
package com.volcengine.tos.auth;

public class StaticCredentials {
    private final String accessKeyId;
    private final String accessKeySecret;
    private String securityToken;

    public StaticCredentials(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public StaticCredentials withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public boolean isComplete() {
        return accessKeyId != null && !accessKeyId.isEmpty() && accessKeySecret != null && !accessKeySecret.isEmpty();
    }
}
