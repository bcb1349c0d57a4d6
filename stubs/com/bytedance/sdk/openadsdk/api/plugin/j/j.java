// Stand-in for the CSJ (Pangle) ad SDK's hostname check used by api.plugin.j.i: the platform's default verifier.
package com.bytedance.sdk.openadsdk.api.plugin.j;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class j {
    public static final HostnameVerifier j = HttpsURLConnection.getDefaultHostnameVerifier();
}
