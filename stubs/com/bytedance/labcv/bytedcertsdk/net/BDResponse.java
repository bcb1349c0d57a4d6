// Stand-in for the face-liveness (bytedcertsdk) SDK's response: the cloud answers
// {"code":10000,"message":..,"data":{..}}; success is HTTP 2xx with code 10000, jsonData is "data".
package com.bytedance.labcv.bytedcertsdk.net;

import android.util.Pair;

import com.bytedance.labcv.bytedcertsdk.common.status.Status;

import org.json.JSONObject;

import okhttp3.Response;

public class BDResponse {
    public boolean success;
    public JSONObject jsonData;
    public int errorCode;
    public String errorMsg;

    public BDResponse(boolean success, JSONObject jsonData) {
        this.success = success;
        this.jsonData = jsonData;
        this.errorCode = success ? 0 : -1;
        this.errorMsg = "";
    }

    public BDResponse(Pair<Integer, String> status) {
        this.success = false;
        this.jsonData = new JSONObject();
        this.errorCode = status.first;
        this.errorMsg = status.second;
    }

    public BDResponse(Response response) {
        this(Status.JSON_PARSE_ERROR);
        try {
            JSONObject body = new JSONObject(response.body().string());
            errorCode = body.optInt("code", response.code());
            errorMsg = body.optString("message");
            jsonData = body.optJSONObject("data") != null ? body.optJSONObject("data") : body;
            success = response.isSuccessful() && errorCode == 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
