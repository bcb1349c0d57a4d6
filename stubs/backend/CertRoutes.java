// Stand-in for the real-name certification services:
// - the app server's endpoints (com.ks.cert.CertApi): temporary keys for the face-liveness SDK
//   (/a/volcano/ksSts), the OCR report (/a/user/realNameCert) and the result query
//   (/a/user/realNameCertQuery), which answers from the cloud session of the token;
// - the face-liveness SDK's cloud vision API (signed POST "/?Action=CommonProcess", form req_key and
//   req_data), an HTTPS server on 127.0.0.1 (its certificate is data/cert/cloud-stand-in.p12, which
//   the JVM is set to trust). It checks each request's signature with the secret key it issued and
//   keeps the sessions: cert_init, cert_token_for_sdk (decrypts the name and ID number),
//   cert_auth and cert_verify_query. The liveness itself is the device's; a session passes when its
//   ID number is well formed (GB 11643 check digit) and a name is given.
package backend;

import com.bytedance.labcv.bytedcertsdk.common.HostConfig;
import com.bytedance.labcv.bytedcertsdk.cvlibrary.MessageEncryptionTool;
import com.bytedance.labcv.bytedcertsdk.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CertRoutes {

    private static final int OK = 10000;
    private static final String PASSWORD = "stand-in";

    /** Temporary keys issued by /a/volcano/ksSts: access key to {secret key, STS token}. */
    static final Map<String, String[]> KEYS = new ConcurrentHashMap<>();
    /** Cloud sessions by byted token. */
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static HttpsServer cloud;

    static final class Session {
        String name;
        String idNumber;
        /** null until cert_verify_query ran. */
        Boolean passed;
    }

    private CertRoutes() {
    }

    static void register(BackendServer server) {
        server.route("/a/volcano/ksSts", request -> {
            JsonObject answer = server.data("cert/tos").getAsJsonObject();
            String ak = "AKLT" + random(12);
            String[] key = {random(20), random(24)};
            KEYS.put(ak, key);
            answer.addProperty("ak", ak);
            answer.addProperty("sk", key[0]);
            answer.addProperty("stsToken", key[1]);
            return answer;
        });
        server.route("/a/user/realNameCert", request -> {
            if (request.param("realName") == null || request.param("idCard") == null) {
                throw new BackendServer.Fail(400, "realName and idCard are required");
            }
            return authResult(0);
        });
        server.route("/a/user/realNameCertQuery", request -> {
            Session session = SESSIONS.get(String.valueOf(request.param("bytedToken")));
            if (session == null) {
                throw new BackendServer.Fail(400, "unknown certification token");
            }
            return authResult(session.passed == null ? 0 : session.passed ? 1 : 2);
        });
    }

    private static JsonObject authResult(int result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("authResult", result);
        return answer;
    }

    /** Starts the cloud stand-in and points the SDK's host setting and the JVM's trust store at it. */
    static synchronized void startCloud() throws IOException {
        if (cloud != null) {
            return;
        }
        String store = Paths.get(System.getProperty(BackendServer.DATA_DIR_PROPERTY, "stubs/backend/data"), "cert/cloud-stand-in.p12").toAbsolutePath().toString();
        try (FileInputStream in = new FileInputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            cloud = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            cloud.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        cloud.createContext("/", CertRoutes::serveCloud);
        cloud.start();
        System.setProperty(HostConfig.HOST_PROPERTY, "127.0.0.1:" + cloud.getAddress().getPort());
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    static synchronized void stopCloud() {
        if (cloud != null) {
            cloud.stop(0);
            cloud = null;
        }
    }

    private static void serveCloud(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            checkSignature(exchange, body);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            JsonObject reqData = form.containsKey("req_data") ? JsonParser.parseString(form.get("req_data")).getAsJsonObject() : new JsonObject();
            answer.add("data", process(String.valueOf(form.get("req_key")), reqData));
            answer.addProperty("code", OK);
            answer.addProperty("message", "Success");
        } catch (CloudError e) {
            status = e.status;
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("code", 50400);
            answer.addProperty("message", "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject process(String reqKey, JsonObject reqData) throws CloudError {
        JsonObject data = new JsonObject();
        JsonObject resp = new JsonObject();
        if (reqKey.equals("cert_init")) {
            resp.addProperty("account_id", "account-" + random(6));
        } else if (reqKey.equals("cert_token_for_sdk")) {
            String stsToken = reqData.has("sts_token") ? reqData.get("sts_token").getAsString() : "";
            if (KEYS.values().stream().noneMatch(key -> key[1].equals(stsToken))) {
                throw new CloudError(400, 50401, "invalid sts_token");
            }
            Session session = new Session();
            session.name = MessageEncryptionTool.native_AES_256_CBC_Decrypt(reqData.get("idcard_name").getAsString());
            session.idNumber = MessageEncryptionTool.native_AES_256_CBC_Decrypt(reqData.get("idcard_no").getAsString());
            String token = random(16);
            SESSIONS.put(token, session);
            resp.addProperty("byted_token", token);
        } else {
            String token = reqData.has("byted_token") ? reqData.get("byted_token").getAsString() : "";
            Session session = SESSIONS.get(token);
            if (session == null) {
                throw new CloudError(400, 50402, "invalid byted_token");
            }
            if (reqKey.equals("cert_auth")) {
                resp.addProperty("byted_token", token);
                resp.addProperty("client_config", "{\"motion_list\":[\"0\",\"1\",\"2\",\"3\"],\"motion_count\":3}");
            } else if (reqKey.equals("cert_verify_query")) {
                // Here a session passes on a non-empty name and an ID number with a valid check
                // digit alone, and nothing from the face or liveness check enters into it. A real
                // identity verification compares the person with the identity records, so a
                // made-up but well-formed number that a real service would refuse passes in this
                // stub.
                session.passed = !session.name.isEmpty() && isIdNumber(session.idNumber);
                resp.addProperty("result", session.passed);
                JsonObject alg = new JsonObject();
                alg.addProperty("status_code", session.passed ? 0 : 50001);
                alg.addProperty("status_message", session.passed ? "success" : "ID number does not match the person");
                data.add("algorithm_base_resp", alg);
            } else {
                throw new CloudError(400, 50400, "unknown req_key " + reqKey);
            }
        }
        data.addProperty("resp_data", resp.toString());
        return data;
    }

    /** Checks x-content-sha256 and the HMAC-SHA256 signature against the issued secret key. */
    private static void checkSignature(HttpExchange exchange, String body) throws CloudError {
        String bodyHash = exchange.getRequestHeaders().getFirst("x-content-sha256");
        String date = exchange.getRequestHeaders().getFirst("x-date");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (bodyHash == null || date == null || authorization == null || !bodyHash.equals(Utils.shaEncrypt(body))) {
            throw new CloudError(401, 50100, "missing signature or body hash mismatch");
        }
        // "HMAC-SHA256 Credential=<ak>/<day>/<region>/<service>/request, SignedHeaders=a;b, Signature=<hex>"
        Map<String, String> parts = new HashMap<>();
        for (String part : authorization.substring(authorization.indexOf(' ') + 1).split(", ")) {
            parts.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        String[] credential = String.valueOf(parts.get("Credential")).split("/", 2);
        String[] key = KEYS.get(credential[0]);
        if (key == null || credential.length < 2) {
            throw new CloudError(401, 50101, "unknown access key");
        }
        StringBuilder headers = new StringBuilder();
        for (String name : parts.get("SignedHeaders").split(";")) {
            headers.append(name).append(':').append(exchange.getRequestHeaders().getFirst(name)).append('\n');
        }
        String canonical = String.join("\n", exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery(), headers, parts.get("SignedHeaders"), bodyHash);
        String scope = credential[1];
        String[] scopeParts = scope.split("/");
        String expected;
        try {
            byte[] signingKey = key[0].getBytes(StandardCharsets.UTF_8);
            for (String step : scopeParts) {
                signingKey = Utils.hmacSHA256(signingKey, step);
            }
            expected = Utils.bytes2Hex(Utils.hmacSHA256(signingKey,
                    String.join("\n", "HMAC-SHA256", date, scope, Utils.shaEncrypt(canonical))));
        } catch (Exception e) {
            throw new CloudError(500, 50500, e.toString());
        }
        if (!expected.equals(parts.get("Signature")) || !scopeParts[0].equals(date.substring(0, 8))) {
            throw new CloudError(401, 50102, "SignatureDoesNotMatch");
        }
    }

    /** An 18-character ID number whose last character is the GB 11643 check digit of the first 17. */
    static boolean isIdNumber(String number) {
        if (number == null || !number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        new SecureRandom().nextBytes(value);
        return Utils.bytes2Hex(value);
    }

    private static final class CloudError extends Exception {
        final int status;
        final int code;

        CloudError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
