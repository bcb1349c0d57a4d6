// Stand-in for the face-liveness (bytedcertsdk) SDK's object-storage settings for the liveness video.
package com.bytedance.labcv.bytedcertsdk.tos;

public class BytedCertTosInfo {
    public String accessKey;
    public String secretKey;
    public String stsToken;
    public String bucket;
    public String endpoint;
    public String region;
    public String bucketDomain;

    /** The region is the one the endpoint names ("tos-cn-beijing.volces.com" is "cn-beijing"). */
    public static BytedCertTosInfo createTosInfo(String ak, String sk, String stsToken, String bucket, String endpoint, String bucketDomain) {
        BytedCertTosInfo info = new BytedCertTosInfo();
        info.accessKey = ak;
        info.secretKey = sk;
        info.stsToken = stsToken;
        info.bucket = bucket;
        info.endpoint = endpoint;
        info.bucketDomain = bucketDomain;
        info.region = endpoint != null && endpoint.startsWith("tos-") && endpoint.indexOf('.') > 4
                ? endpoint.substring(4, endpoint.indexOf('.')) : null;
        return info;
    }
}
