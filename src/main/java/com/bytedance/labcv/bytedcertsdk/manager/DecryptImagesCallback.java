/*
 * Post-processes a verification reply: parses the JSON text in resp_data, decrypts image_best and
 * image_env inside its images object, writes the parsed object back into the original response,
 * and maps the result flag to the outcome passed on. This runs for failed responses too, so
 * decrypted images reach the caller either way.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.common.status.Status;
import com.bytedance.labcv.bytedcertsdk.cvlibrary.MessageEncryptionTool;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class DecryptImagesCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    public DecryptImagesCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(BDResponse bDResponse) {
        // Unlike the other wrappers, success is not checked first; a response without resp_data,
        // or with an empty one, is forwarded untouched.
        try {
            JSONObject jSONObject = bDResponse.jsonData;
            if (jSONObject.isNull("resp_data") || jSONObject.getString("resp_data").isEmpty()) {
                this.callback.onRequestFinish(bDResponse);
                return;
            }
            JSONObject jSONObject2 = new JSONObject(jSONObject.getString("resp_data"));
            if (!jSONObject2.isNull("images")) {
                JSONObject jSONObject3 = jSONObject2.getJSONObject("images");
                String optString = jSONObject3.optString("image_best", "");
                String optString2 = jSONObject3.optString("image_env", "");
                // An absent image is decrypted from an empty string; the results replace the
                // encrypted values in the same images object.
                jSONObject3.put("image_best", MessageEncryptionTool.native_AES_256_CBC_Decrypt(optString));
                jSONObject3.put("image_env", MessageEncryptionTool.native_AES_256_CBC_Decrypt(optString2));
                jSONObject2.put("images", jSONObject3);
            }
            // bDResponse.jsonData is changed in place, so every branch below passes on the parsed,
            // decrypted resp_data instead of the original text.
            bDResponse.jsonData.remove("resp_data");
            bDResponse.jsonData.put("resp_data", jSONObject2);
            if (bDResponse.success) {
                // getBoolean throws if result is missing, which ends in JSON_PARSE_ERROR even for
                // a successful response.
                boolean z = jSONObject2.getBoolean("result");
                if (z) {
                    this.callback.onRequestFinish(new BDResponse(z, bDResponse.jsonData));
                } else if (bDResponse.errorCode == 10000) {
                    BDResponse bDResponse2 = new BDResponse(Status.VERIFY_NOT_PASSED);
                    bDResponse2.jsonData = bDResponse.jsonData;
                    this.callback.onRequestFinish(bDResponse2);
                } else {
                    this.callback.onRequestFinish(bDResponse);
                }
            } else {
                this.callback.onRequestFinish(bDResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.callback.onRequestFinish(new BDResponse(Status.JSON_PARSE_ERROR));
        }
    }
}
