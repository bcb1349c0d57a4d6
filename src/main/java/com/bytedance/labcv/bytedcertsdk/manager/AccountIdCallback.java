/*
 * Unwraps a successful response whose resp_data field holds JSON text, checks that it has an
 * account_id, and passes the parsed inner object on as a new successful response to the wrapped
 * callback. Failed responses go through unchanged with their own code and message, and a missing
 * resp_data or field becomes JSON_PARSE_ERROR.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.common.status.Status;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountIdCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    AccountIdCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(BDResponse bDResponse) {
        if (bDResponse.success) {
            try {
                JSONObject jSONObject = bDResponse.jsonData;
                // resp_data is read as a string and parsed a second time, so the caller receives
                // the inner object rather than the envelope.
                if (!jSONObject.isNull("resp_data")) {
                    JSONObject jSONObject2 = new JSONObject(jSONObject.getString("resp_data"));
                    // The value is discarded: the call only makes a missing account_id throw,
                    // which the catch below turns into JSON_PARSE_ERROR.
                    jSONObject2.getString("account_id");
                    this.callback.onRequestFinish(new BDResponse(true, jSONObject2));
                } else {
                    this.callback.onRequestFinish(new BDResponse(Status.JSON_PARSE_ERROR));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onRequestFinish(new BDResponse(Status.JSON_PARSE_ERROR));
            }
        } else {
            this.callback.onRequestFinish(bDResponse);
        }
    }
}
