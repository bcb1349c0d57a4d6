// Stand-in for the face-liveness (bytedcertsdk) SDK's host settings: the cloud vision API host and
// its H5 ID-card page. The setting cert.host points both at another host (the local stand-in).
package com.bytedance.labcv.bytedcertsdk.common;

public class HostConfig {
    public static final String HOST_PROPERTY = "cert.host";
    /** The test environment switch; it has no host of its own here, so the setting decides. */
    public static boolean isBoe = false;

    public static String getHost() {
        return System.getProperty(HOST_PROPERTY, "visual.volcengineapi.com");
    }

    public static String getWebUrl() {
        return "https://" + getHost() + "/h5/idcard";
    }
}
