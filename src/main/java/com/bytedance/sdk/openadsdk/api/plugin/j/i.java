/*
 * Sends one HTTPS GET or POST and returns the response body as a string, or null on failure.
 * Callers use the shared instance from j(), which the nested holder class creates on first use.
 * Each request builds a TLS socket factory from the platform's default X509 trust manager and
 * installs it as the process-wide default. It then opens the connection, reads the body in chunks
 * and decodes it with the charset from Content-Type.
 */
package com.bytedance.sdk.openadsdk.api.plugin.j;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class i {
    private i() {
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the system's default trust store.
     * Anything other than exactly one X509 manager is rejected with IllegalStateException, and a
     * missing algorithm surfaces as IOException.
     */
    private X509TrustManager zx() throws IOException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new IOException("No System TLS", e);
        }
    }

    private static final class j {
        private static final i j = new i();
    }

    public static i j() {
        return j.j;
    }

    /**
     * Only status 200–299 yields a body; any other status, or any exception (printed and
     * swallowed), returns null. A body is written only when post is true and data is non-empty;
     * otherwise the request is sent as GET.
     */
    public String j(boolean post, String url, byte[] data) {
        HttpsURLConnection conn = null;
        try {
            URL u = new URL(url);

            X509TrustManager trustManager = zx();
            SSLSocketFactory sslSocketFactory = j(trustManager);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

            conn = (HttpsURLConnection) u.openConnection();
            conn.setConnectTimeout(5000);
            conn.setHostnameVerifier(com.bytedance.sdk.openadsdk.api.plugin.j.j.j);
            if (post && data != null && data.length != 0) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                out.write(data);
                out.flush();
                out.close();
                conn.setRequestMethod("POST");
            } else {
                conn.setRequestMethod("GET");
            }

            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                String contentType = conn.getHeaderField("Content-Type");
                // Falls back to utf-8 when the header is absent or carries no charset parameter.
                String charset = j(contentType, "utf-8");
                byte[] b = j(conn.getInputStream(), 1024);
                String result = new String(b, charset);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads the stream to its end in chunkSize pieces, clamping chunkSize to at least 1, then
     * closes the stream; a null stream yields null.
     */
    private static byte[] j(InputStream input, int chunkSize) throws IOException {
        if (input == null) {
            return null;
        }
        chunkSize = chunkSize < 1 ? 1 : chunkSize;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[chunkSize];
        int len;
        while ((len = input.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        input.close();
        return out.toByteArray();
    }

    /**
     * Skips the first ';'-separated part, the media type, and returns the value of the first
     * parameter named exactly "charset". For example, "text/html; charset=GBK" gives "GBK". The
     * match is case-sensitive, and a quoted value keeps its quotes.
     */
    private static String j(String contentType, String defaultValue) {
        if (contentType != null) {
            String[] params = contentType.split(";", 0);
            for (int i = 1; i < params.length; i++) {
                String param = params[i].trim();
                String[] pair;
                pair = param.split("=", 0);
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Builds a TLS context whose only trust manager is the one passed in, with default key
     * managers and random source.
     */
    private SSLSocketFactory j(X509TrustManager trustManager) throws IOException {
        SSLSocketFactory ssf = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, null);
            ssf = sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("No System TLS", e);
        }
        return ssf;
    }


}
