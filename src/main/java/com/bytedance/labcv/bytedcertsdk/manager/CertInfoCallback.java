/*
 * Reads byted_token and client_config from the JSON text in a successful response's resp_data and
 * stores them on the cert info held by the BytedFaceLiveManager singleton, then forwards the
 * original response. A failed response skips the store and is passed on as is; a missing resp_data
 * or field yields JSON_PARSE_ERROR.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.common.status.Status;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class CertInfoCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    CertInfoCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(BDResponse bDResponse) {
        if (bDResponse.success) {
            try {
                JSONObject jSONObject = bDResponse.jsonData;
                if (!jSONObject.isNull("resp_data")) {
                    JSONObject jSONObject2 = new JSONObject(jSONObject.getString("resp_data"));
                    // The token is written before client_config is read, so if only client_config
                    // is missing the new token stays stored even though the caller gets
                    // JSON_PARSE_ERROR.
                    BytedFaceLiveManager.getInstance().getCertInfo().bytedToken = jSONObject2.getString("byted_token");
                    BytedFaceLiveManager.getInstance().getCertInfo().clientConfig = jSONObject2.getString("client_config");
                    // The original envelope is forwarded, not the parsed resp_data object, so the
                    // caller sees resp_data as received.
                    this.callback.onRequestFinish(bDResponse);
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
