// Stand-in for the face-liveness (bytedcertsdk) SDK's state of one certification.
package com.bytedance.labcv.bytedcertsdk.model;

public class CertInfo {
    public String uniqueId;
    public String appId;
    public String accountId;
    public String bytedToken;
    /** The H5 ID-card session's token (set by SDKWebActivity). */
    public String bizToken;
    public String clientConfig;
    public String securityToken;
}
