/*
 * Decrypts the data field of successful JSON responses before the rest of the app reads them.
 * intercept lets the request proceed, then unwrapResponse leaves responses outside the 2xx range,
 * or with status 204 or 205, as they are. It passes the rest to decodeBody only when the
 * HttpManager provider exists and has encryption enabled. decodeBody reads the whole body,
 * replaces data with its decrypted and parsed value, and returns a new body with the original
 * media type.
 */
package app.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import exception.ApiException;
import app.codec.JsonFormatter;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.ks.base.http.HttpManager;
import com.syridor.common.VideoLogger;

import java.io.IOException;
import java.net.HttpURLConnection;

import com.ks.base.http.PublicSingleton.CryptoHandler;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.HttpException;

public class ResponseDataInterceptor implements Interceptor {

    private static final String KEY_DATA = "data";

    /**
     * Decrypt the Response Body if it is encrypted
     *
     * @param originalResponse The Original Http Response
     * @return The Rewritten Response with decrypted payload
     * @throws IOException If an I/O error occurs
     */
    private Response unwrapResponse(Response originalResponse) throws IOException {
        if (originalResponse == null) {
            return null;
        }
        ResponseBody responseBody = originalResponse.body();
        int code = originalResponse.code();
        // Codes 204 and 205 carry no body, so they are skipped along with non-success codes; a 200
        // goes on to decryption.
        if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE // 200 - 300
                || code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_RESET) { // 204 - 205
            return originalResponse;
        }
        CryptoHandler encryptor = HttpManager.getInstance().getEncryptionProvider();
        if (encryptor != null && encryptor.isEncryptEnabled()) {
            originalResponse = originalResponse
                    .newBuilder()
                    .body(decodeBody(responseBody))
                    .build();
        }
        return originalResponse;
    }

    /**
     * Decrypt the data field of the Response Body
     *
     * @param responseBody The Original Response Body
     * @return The Rewritten Response Body with decrypted payload
     * @throws IOException If an I/O error occurs
     */
    private ResponseBody decodeBody(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            return null;
        }

        String rawContent = "";
        MediaType mediaType = responseBody.contentType();
        try {
            CryptoHandler encryptor = HttpManager.getInstance().getEncryptionProvider();
            // string() consumes the body, so it cannot be read again; the finally block closes it
            // on every path.
            rawContent = responseBody.string();
            JSONObject responseJson = new JSONObject(rawContent);
            // optString yields an empty string when data is missing, and such bodies are
            // re-serialized without change.
            String encryptedData = responseJson.optString(KEY_DATA);
            if (!TextUtils.isEmpty(encryptedData)) {
                Object finalData;
                try {
                    String decryptedString = encryptor.decrypt(encryptedData);
                    // nextValue returns whatever the decrypted text holds, so data may become a
                    // nested object, an array or a scalar.
                    finalData = new JSONTokener(decryptedString).nextValue();
                } catch (JsonIOException e) {
                    // On these Gson exceptions the same decryption and parse are run again through
                    // parseDecrypted.
                    finalData = parseDecrypted(encryptor, encryptedData);
                } catch (JsonSyntaxException e) {
                    finalData = parseDecrypted(encryptor, encryptedData);
                }
                responseJson.put(KEY_DATA, finalData);
            }

            String decryptedContent = responseJson.toString();
            try {
                // Logging errors are printed and ignored, so a logging error does not turn into a
                // failed response.
                if (HttpManager.getInstance().isDebug()) {
                    VideoLogger.logObject(JsonFormatter.formatJson(decryptedContent));
                } else {
                    VideoLogger.logObject(decryptedContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResponseBody.create(mediaType, decryptedContent);
        } catch (Exception e) {
            // Every failure becomes an ApiException carrying the raw text read so far:
            // HttpException maps to -103, IllegalStateException to -105, Gson JSON exceptions to
            // -104, and anything else, such as a JSONException on a non-JSON body, to -1.
            int errorCode = -1;
            String errorMessage = "";
            if (e instanceof HttpException) {
                errorCode = -103;
            } else if (e instanceof IllegalStateException) {
                errorCode = -105;
            } else if (e instanceof JsonIOException
                    || e instanceof JsonSyntaxException) {
                errorCode = -104;
            }
            throw new ApiException(errorMessage, errorCode, rawContent);
        } finally {
            responseBody.close();
        }
    }

    /**
     * Decrypt the Response body with the given Decryptor
     *
     * @param decryptor  The given Decryptor
     * @param encryptStr The String to be Decrypted
     * @return The Parsed Decrypted Value
     * @throws JSONException If a JSON Syntax Error occurs
     */
    private Object parseDecrypted(CryptoHandler decryptor, String encryptStr) throws JSONException {
        String decrypted = decryptor.decrypt(encryptStr);
        return new JSONTokener(decrypted).nextValue();
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        return unwrapResponse(
                chain.proceed(chain.request())
        );
    }
}
