/*
 * Rewrites each outgoing POST request that has a body so its payload travels as one encrypted data
 * field. intercept hands the chain's request to rewriteRequest. That method builds a JSON object
 * holding device-level common parameters for the request URL and folds any form fields into it. It
 * then encrypts the serialized JSON through the provider held by HttpManager and puts the new body
 * into a copy of the request. Other methods and bodiless POSTs pass through unchanged.
 */
package app.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.codec.JsonFormatter;
import com.ks.base.http.DeviceInfo;
import com.ks.base.http.HttpManager;
import com.syridor.common.VideoLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.ks.base.http.PublicSingleton.CryptoHandler;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonParamsInterceptor implements Interceptor {

    private static final String KEY_VERSION = "version";
    private static final String KEY_DATA = "data";
    private static final String KEY_COMMON_PARAMS = "commonParams";
    private static final String KEY_EXTRA_PARAMS = "extraParams";
    private static final String METHOD_POST = "POST";

    /**
     * Encrypt the Data Payload
     *
     * @param data Raw Data to be Encrypted
     * @return Encrypted String (or original data if encryptor is null)
     */
    private String encryptData(String data) {
        // The provider is looked up on every call, so setting or clearing it in HttpManager takes
        // effect for the next request; with none set, the JSON goes out as plain text in the data
        // field.
        CryptoHandler encryptor = HttpManager.getInstance().getEncryptionProvider();
        return encryptor != null ? encryptor.encrypt(data) : data;
    }

    /**
     * Encrypt the requested data.
     * <p>
     * Rewrite the Request Payload to include Common Params and Data Encryption
     *
     * @param originalRequest The Original Http Request
     * @return The Rewritten Request with encrypted payload
     */
    private Request rewriteRequest(Request originalRequest) {
        String method = originalRequest.method();
        VideoLogger.logObject(originalRequest.url());

        // The comparison is exact and case-sensitive, so only requests whose method reads "POST"
        // are rewritten.
        if (!TextUtils.equals(METHOD_POST, method)) {
            return originalRequest;
        }

        RequestBody requestBody = originalRequest.body();
        if (null == requestBody) {
            return originalRequest;
        }

        JSONObject innerData = new JSONObject();
        try {
            // A JSONException here is only printed, so the request still goes out, just without
            // commonParams; an absent URL passes an empty string to the builder.
            innerData.put(KEY_COMMON_PARAMS, DeviceInfo.buildRequestJson(
                    originalRequest.url() != null && (originalRequest.url().url() != null && originalRequest.url().url().toString() != null) ? originalRequest.url().url().toString() : ""
            ));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody modifiedBody = null;
        if (requestBody instanceof FormBody) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.addEncoded(KEY_VERSION, "1");

            try {
                FormBody form = (FormBody) requestBody;
                JSONObject extraParams = new JSONObject();
                Map<String, JSONArray> paramsMap = new HashMap<>();
                // Names and values are read in their encoded form, and a name that repeats is
                // collected into one JSONArray for that name.
                for (int i = 0, size = form.size(); i < size; i++) {
                    String key = form.encodedName(i);
                    String value = form.encodedValue(i);
                    JSONArray listValue;
                    if (paramsMap.containsKey(key)) {
                        listValue = paramsMap.get(key);
                        if (listValue != null) {
                            listValue.put(listValue.length(), value);
                        }
                    } else {
                        listValue = new JSONArray();
                        listValue.put(value);
                    }

                    paramsMap.put(key, listValue);
                }

                // A name seen once becomes a plain value and a repeated one stays an array: fields
                // a=1, a=2, b=3 give extraParams {"a":["1","2"],"b":"3"}.
                for (Map.Entry<String, JSONArray> entry : paramsMap.entrySet()) {
                    JSONArray val = entry.getValue();
                    Object mapValue = val;
                    if (val.length() == 1) {
                        mapValue = val.get(0);
                    }
                    extraParams.put(entry.getKey(), mapValue);
                }

                innerData.put(KEY_EXTRA_PARAMS, extraParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The original form fields are not copied into the new body; they survive only inside
            // the encrypted data, next to version=1.
            formBuilder.add(KEY_DATA, encryptData(innerData.toString()));
            modifiedBody = formBuilder.build();
        } else if (requestBody instanceof MultipartBody) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            MultipartBody multipartBody = (MultipartBody) requestBody;
            // The data part is added first and each original part is copied after it unchanged;
            // multipart fields are not folded into extraParams.
            multipartBuilder.addFormDataPart(KEY_DATA, encryptData(innerData.toString()));
            for (int i = 0; i < multipartBody.size(); i++) {
                multipartBuilder.addPart(multipartBody.part(i));
            }
            if (HttpManager.getInstance().isDebug()) {
                VideoLogger.logObject(originalRequest.url());
                VideoLogger.warn(JsonFormatter.formatJson(innerData.toString()));
            } else {
                VideoLogger.warn(innerData.toString());
            }
            multipartBuilder.setType(MultipartBody.FORM);
            modifiedBody = multipartBuilder.build();
        } else {
            // Any other body type is dropped and replaced by a form holding only version and the
            // encrypted common parameters.
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.addEncoded(KEY_VERSION, "1");
            formBuilder.add(KEY_DATA, encryptData(innerData.toString()));
            modifiedBody = formBuilder.build();
        }

        if (HttpManager.getInstance().isDebug()) {
            VideoLogger.logObject(JsonFormatter.formatJson(innerData.toString()));
        } else {
            VideoLogger.logObject(innerData.toString());
        }

        // Rebuilding from the original keeps its URL and headers; only the body is replaced, under
        // the same method.
        return originalRequest
                .newBuilder()
                .method(
                        originalRequest.method(),
                        modifiedBody
                ).build();
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(rewriteRequest(chain.request()));
    }
}
