/*
 * Sends signed form POST requests with OkHttp and turns ID-card OCR replies into callback results.
 * ocrCard encrypts and URL-encodes the image, gets a signed URL and headers from RequestSigner,
 * and hands them to postForm on the shared instance. postForm builds the body, sends it
 * asynchronously and reports either NETWORK_ERROR or a BDResponse built from the HTTP response.
 * The OCR callback then picks the front or back fields, decrypting the front ones, and calls
 * OcrCallback with a status code, a message and two values.
 */
package com.bytedance.labcv.bytedcertsdk.manager;

import com.bytedance.labcv.bytedcertsdk.callback.SDKCallBack;
import com.bytedance.labcv.bytedcertsdk.common.status.Status;
import com.bytedance.labcv.bytedcertsdk.cvlibrary.MessageEncryptionTool;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;
import com.bytedance.labcv.bytedcertsdk.signing.RequestSigner;
import com.bytedance.labcv.bytedcertsdk.signing.SignedRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class CertRequestManager {
    public boolean enabled = false;

    /**
     * Private so the only instance is the one InstanceHolder creates.
     */
    private CertRequestManager() {
    }

    /**
     * Encodes str as UTF-8 form text, e.g. "a b&c" becomes "a+b%26c"; on
     * UnsupportedEncodingException it logs the trace and returns an empty string.
     */
    public static String urlEncode(String str) {
        String encode = "";
        try {
            encode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * str is the target URL, map the extra headers and map2 the form fields. Values are joined in
     * as given, so callers must encode them first, as ocrCard does for the image. The callback
     * runs on an OkHttp worker thread, not the caller's.
     */
    public final void postForm(final SDKCallBack.CommonRequestCallback commonRequestCallback, String str, Map<String, String> map, Map<String, String> map2) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        String str2 = "";
        // Joins fields as key=value with & between them in the map's iteration order, e.g. {a=1,
        // b=2} gives a=1&b=2; an empty map gives an empty body.
        for (String next : map2.keySet()) {
            if (!str2.isEmpty()) {
                str2 = str2 + "&";
            }
            str2 = str2 + next + "=" + map2.get(next);
        }
        RequestBody create = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), str2.getBytes());
        Request.Builder url = new Request.Builder().url(str);
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String next2 = it.next();
            url.addHeader(next2, map.get(next2));
        }
        // Added after the caller's headers with addHeader, so a caller-supplied User-Agent is sent
        // alongside this one rather than replaced.
        url.addHeader("User-Agent", "volc-sdk-android/v1.0.0");
        url.post(create);
        okHttpClient.newCall(url.build()).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException iOException) {
                // Connection failures, timeouts and cancellations arrive here and are reported
                // only as NETWORK_ERROR; the exception itself is dropped.
                commonRequestCallback.onRequestFinish(new BDResponse(Status.NETWORK_ERROR));
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status, including error codes, reaches this branch; how a status maps
                // to success is left to the BDResponse constructor.
                commonRequestCallback.onRequestFinish(new BDResponse(response));
            }
        });
    }

    /**
     * z selects the card side: true reads card_front, false reads card_back. str is the image as
     * text; null is rejected with code 100 before any request is made.
     */
    public final void ocrCard(final boolean z, String str, final SDKCallBack.OcrCallback ocrCallback) {
        if (str == null) {
            ocrCallback.onOcrFinish(100, "图片输入错误", "", "");
            return;
        }
        HashMap hashMap = new HashMap();
        try {
            // The encrypted image is URL-encoded here because postForm inserts values into the
            // body without encoding them.
            hashMap.put("image_base64", URLEncoder.encode(MessageEncryptionTool.native_AES_256_CBC_Encrypt(str), "UTF-8"));
            hashMap.put("encryption_mode", "0");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signer builds the URL and headers from the method, action, version and fields; the
        // same field map then becomes the request body.
        SignedRequest createRequest = RequestSigner.InstanceHolder.getInstance().createRequest("POST", "IDCard", "2020-08-26", hashMap);
        InstanceHolder.getInstance().postForm(new SDKCallBack.CommonRequestCallback() {
            @Override
            public final void onRequestFinish(BDResponse response) {
                String str2 = "";
                if (response.success) {
                    JSONObject jSONObject = response.jsonData;
                    try {
                        if (z && !jSONObject.isNull("card_front")) {
                            JSONObject jSONObject2 = jSONObject.getJSONObject("card_front");
                            String optString = jSONObject2.optString("name", str2);
                            String optString2 = jSONObject2.optString("id_number", str2);
                            // Both empty means no front-side data, reported as -2 with the raw
                            // empty values; if either is present, both are decrypted and passed id
                            // number first, then name.
                            if (optString.isEmpty() && optString2.isEmpty()) {
                                ocrCallback.onOcrFinish(-2, "不是身份证正面", optString2, optString);
                                return;
                            }
                            ocrCallback.onOcrFinish(0, str2, MessageEncryptionTool.native_AES_256_CBC_Decrypt(optString2), MessageEncryptionTool.native_AES_256_CBC_Decrypt(optString));
                        } else if (!z && !jSONObject.isNull("card_back")) {
                            JSONObject jSONObject3 = jSONObject.getJSONObject("card_back");
                            String optString3 = jSONObject3.optString("issue_authority", str2);
                            String optString4 = jSONObject3.optString("valid_period", str2);
                            if (optString3.isEmpty() && optString4.isEmpty()) {
                                ocrCallback.onOcrFinish(-2, "不是身份证背面", optString3, optString4);
                            } else {
                                ocrCallback.onOcrFinish(0, "", optString3, optString4);
                            }
                        } else {
                            // Reached when the requested side's object is absent, e.g. z is true
                            // but the reply only has card_back.
                            ocrCallback.onOcrFinish(Status.JSON_PARSE_ERROR.first.intValue(), Status.JSON_PARSE_ERROR.second, "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ocrCallback.onOcrFinish(Status.JSON_PARSE_ERROR.first.intValue(), Status.JSON_PARSE_ERROR.second, "", "");
                    }
                } else {
                    // Server and network errors keep their own code and message.
                    ocrCallback.onOcrFinish(response.errorCode, response.errorMsg, "", "");
                }
            }
        }, createRequest.buildUrl(), createRequest.headers, hashMap);
    }

    /** Holds the shared instance. */
    public static final class InstanceHolder {
        /**
         * Created eagerly when InstanceHolder is first loaded, and shared by every getInstance
         * call.
         */
        private static CertRequestManager instance = new CertRequestManager();

        public static CertRequestManager getInstance() {
            return instance;
        }
    }
}
