/*
 * Builds signed API requests with an HMAC-SHA256 scheme. buildRequest hashes the body parameters
 * into x-content-sha256, sets method, path "/" and an Action/Version query, adds x-date, and then
 * derives the Authorization header from a canonical form of those values. createSigningContext has
 * to run before x-date is added, because it writes scope.requestDate, which both that header and
 * the string to sign read. One shared instance comes from InstanceHolder, and its accessKey,
 * secretKey and scope are read on every signing.
 */
package com.bytedance.labcv.bytedcertsdk.signing;

import android.text.TextUtils;

import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;
import com.bytedance.labcv.bytedcertsdk.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signer for auth requests
 */
public final class RequestSigner {

    /**
     * Region and service go into the credential scope and the key chain, and requestDate is
     * overwritten on each request, so all callers share this state.
     */
    public final CredentialScope scope = new CredentialScope();
    /**
     * accessKey goes into the Credential part of the header, and secretKey is the root of the
     * signing key chain.
     */
    public String accessKey;
    public String secretKey;

    private RequestSigner() {
    }

    /**
     * The headers argument holds the body parameters, which become signedQuery and are hashed, not
     * sent as headers.
     */
    private SignedRequest buildRequest(String method, String action, String version, Map<String, String> headers, String ROLE_TRN, String ROLE_SESSION_NAME) {
        SignedRequest sRequest = new SignedRequest();
        String xContentSha256 = "";
        if (headers != null) {
            sRequest.signedQuery = headers;
            StringBuilder sb = new StringBuilder();
            // Pairs are joined in map iteration order without encoding, so {a=1, b=2} iterated in
            // that order gives "a=1&b=2". Its SHA hash becomes x-content-sha256.
            for (String key : headers.keySet()) {
                if (!sb.toString().isEmpty()) {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(headers.get(key));
            }
            xContentSha256 = Utils.shaEncrypt(sb.toString());
        }
        SigningContext context = createSigningContext();
        sRequest.method = method;
        sRequest.path = "/";
        String query = "";
        // ROLE_TRN and ROLE_SESSION_NAME must be non-null, and createRequest passes empty strings,
        // so the role prefix is left out there.
        if (!ROLE_TRN.isEmpty() && !ROLE_SESSION_NAME.isEmpty()) {
            query = String.format("RoleTrn=%s&RoleSessionName=%s&", ROLE_TRN, ROLE_SESSION_NAME);
        }
        sRequest.query = query + String.format("Action=%s&Version=%s", action, version);
        if (headers != null) {
            sRequest.addHeader("x-content-sha256", xContentSha256);
        }
        sRequest.addHeader("x-date", this.scope.requestDate);
        // Authorization is computed only after x-content-sha256 and x-date are set, because
        // buildAuthorization reads them from the request headers. X-Security-Token is added
        // afterwards and so is not signed.
        sRequest.addHeader("Authorization", buildAuthorization(context, sRequest));
        if (BytedFaceLiveManager.getInstance().getCertInfo().securityToken != null && !BytedFaceLiveManager.getInstance().getCertInfo().securityToken.isEmpty()) {
            sRequest.addHeader("X-Security-Token", BytedFaceLiveManager.getInstance().getCertInfo().securityToken);
        }

        return sRequest;
    }

    private SigningContext createSigningContext() {
        this.scope.requestDate = Utils.getCurrentFormatDate();
        SigningContext context = new SigningContext();
        context.algorithm = "HMAC-SHA256";
        List<String> signedHeaders = new ArrayList<String>();
        signedHeaders.add("content-type");
        signedHeaders.add("host");
        signedHeaders.add("x-content-sha256");
        signedHeaders.add("x-date");
        // Sorting fixes the canonical order "content-type;host;x-content-sha256;x-date".
        Collections.sort(signedHeaders);
        context.signedHeaders = TextUtils.join(";", signedHeaders);
        context.date = Utils.toDate(this.scope.requestDate);

        // The credential scope is date/region/service/request.
        String[] items = new String[]{context.date, this.scope.region, this.scope.service, "request"};
        context.credentialScope = TextUtils.join("/", items);

        return context;
    }

    private String buildAuthorization(SigningContext context, SignedRequest request) {
        String[] signedHeaders = context.signedHeaders.split(";");
        StringBuilder headersBuilder = new StringBuilder();
        Map<String, String> headers = request.headers;

        // Headers are taken in signed-header order, and absent ones are skipped, such as
        // x-content-sha256 when there is no body.
        for (String key : signedHeaders) {
            if (headers.containsKey(key)) {
                headersBuilder.append(key);
                headersBuilder.append(":");
                headersBuilder.append(headers.get(key));
                headersBuilder.append("\n");
            }
        }

        String canonicalRequest = TextUtils.join("\n", new String[]{request.method, request.path, request.query, headersBuilder.toString(), context.signedHeaders, headers.get("x-content-sha256")});
        // The string to sign holds the algorithm, the full timestamp, the credential scope and the
        // hash of the canonical request, each on its own line.
        String credentialString = TextUtils.join("\n", new String[]{context.algorithm, this.scope.requestDate, context.credentialScope, Utils.shaEncrypt(canonicalRequest)});
        String signature = computeSignature(context, credentialString);
        String credential = this.accessKey + "/" + context.credentialScope;
        // Gives "HMAC-SHA256 Credential=<accessKey>/<scope>, SignedHeaders=..., Signature=<hex>".
        return (context.algorithm + " Credential=" + credential + ", " + "SignedHeaders=" + context.signedHeaders) + ", Signature=" + signature;
    }

    private String computeSignature(SigningContext context, String stringToSign) {
        byte[] signingKey = null;
        try {
            // Each HMAC is keyed by the previous output: secret, then date, region, service, then
            // "request". The final key signs the string.
            signingKey = Utils.hmacSHA256(
                    Utils.hmacSHA256(
                            Utils.hmacSHA256(
                                    Utils.hmacSHA256(
                                            this.secretKey.getBytes(StandardCharsets.UTF_8),
                                            context.date
                                    ),
                                    this.scope.region
                            ),
                            this.scope.service
                    ),
                    "request"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signature = null;
        try {
            signature = Utils.bytes2Hex(Utils.hmacSHA256(
                    signingKey,
                    stringToSign
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Empty role values mean no RoleTrn or RoleSessionName prefix is added to the query.
     */
    public final SignedRequest createRequest(String method, String action, String version, Map<String, String> body) {
        return buildRequest(method, action, version, body, "", "");
    }

    public final static class InstanceHolder {
        /**
         * Created when the holder class is initialised, and shared by every getInstance call.
         */
        private static RequestSigner instance = new RequestSigner();

        public static RequestSigner getInstance() {
            return instance;
        }
    }
}
