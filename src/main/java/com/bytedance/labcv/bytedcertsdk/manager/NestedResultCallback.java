/*
 * Digs the payload out of two layers of JSON text: a successful response's resp_data is parsed,
 * its result field is read as text and parsed again, and that object is sent on as a new
 * successful response. Failed responses pass through unchanged.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.common.status.Status;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class NestedResultCallback implements SDKCallBack.CommonRequestCallback {
    final SDKCallBack.CommonRequestCallback callback;

    final CertRequestManager manager;

    NestedResultCallback(CertRequestManager certRequestManager, SDKCallBack.CommonRequestCallback commonRequestCallback) {
        this.manager = certRequestManager;
        this.callback = commonRequestCallback;
    }

    @Override
    public final void onRequestFinish(BDResponse bDResponse) {
        if (bDResponse.success) {
            try {
                JSONObject jSONObject = bDResponse.jsonData;
                if (!jSONObject.isNull("resp_data")) {
                    // For example, if result holds the text {"k":1}, the caller gets {"k":1} as
                    // its data; a missing result, or text that is not a JSON object, throws and
                    // becomes JSON_PARSE_ERROR.
                    String string = new JSONObject(jSONObject.getString("resp_data")).getString("result");
                    this.callback.onRequestFinish(new BDResponse(true, new JSONObject(string)));
                } else {
                    // A success without resp_data is still reported as a parse error.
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
