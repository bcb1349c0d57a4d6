// Stand-in for the face-liveness (bytedcertsdk) SDK's liveness settings, taken from the cert_auth
// answer for the liveness screen.
package com.bytedance.labcv.bytedcertsdk.model;

import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONObject;

public class LiveInfo {
    public final JSONObject data;

    public LiveInfo(BDResponse response) {
        this.data = response.jsonData;
    }
}
