// Stand-in for the app's own HTTP API server (the Retrofit *Api interfaces): a small local server
// (JDK com.sun.net.httpserver) on 127.0.0.1. It reads requests as app.interceptor.CommonParamsInterceptor
// builds them (form "version=1&data=AES(JSON{commonParams, extraParams})"), answers in the app's
// envelope {"code":200,"message":...,"data":AES(JSON)} as ResponseDataInterceptor expects, serves
// from its data files (stubs/backend/data/<name>.json) and keeps every request it receives.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xs.top.seclib.SecService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The setting com.ks.base.http.AppUrls.BASE_URL reads; start() points it at this server. */
    public static final String BASE_URL_PROPERTY = "app.baseUrl";
    /** Folder of the data files; default stubs/backend/data under the working directory. */
    public static final String DATA_DIR_PROPERTY = "backend.dataDir";
    public static final int CODE_OK = 200;

    /** Answers one endpoint: returns the response's data (JsonElement or any object; null = no data). */
    public interface Handler {
        Object handle(Request request) throws Fail;
    }

    /** Thrown by a handler (or queued by failNext) to answer with an error code and message. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the app sent it, decrypted. */
    public static class Request {
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        /** The form fields and query parameters, URL-decoded (e.g. "version", "data"). */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** commonParams: device and app info (packageName, appVersion, channel, imei, url, ...). */
        public JsonObject common = new JsonObject();
        /** extraParams: the Retrofit @Field values, URL-decoded. */
        public JsonObject params = new JsonObject();
        /** Whether "data" came AES-encrypted; the answer's data is encrypted the same way. */
        public boolean encrypted;

        Request(String path) {
            this.path = path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The login token header, or null. */
        public String token() {
            return header("token");
        }

        public String param(String name) {
            JsonElement value = params.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            try {
                return value == null ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Deque<Fail>> failures = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, Path> folders = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        route("/a/base2/config", request -> data("config"));
        BaseRoutes.register(this);
        UpgradeRoutes.register(this);
        CertRoutes.register(this);
        PayRoutes.register(this);
        AdsRoutes.register(this);
        AppRoutes.register(this);
        LoginRoutes.register(this);
        CartoonRoutes.register(this);
        VideoEditRoutes.register(this);
        CutoutRoutes.register(this);
        PhotoRoutes.register(this);
        GalberioRoutes.register(this);
    }

    /** Adds or replaces the handler of a path such as "/a/base2/config". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler of path (to wrap it in a test), or null. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** GET <prefix><name> answers the bytes of file <folder>/<name> (404 when there is none). */
    public void files(String prefix, Path folder) {
        folders.put(prefix, folder);
    }

    /** The next request to path answers code and message instead of its handler's data. */
    public void failNext(String path, int code, String message) {
        failNext(path, code, message, 1);
    }

    /** As failNext(path, code, message), for the next `times` requests (ConfigHelper retries 3 times). */
    public void failNext(String path, int code, String message, int times) {
        Deque<Fail> queue = failures.computeIfAbsent(path, p -> new ArrayDeque<>());
        synchronized (queue) {
            for (int i = 0; i < times; i++) {
                queue.add(new Fail(code, message));
            }
        }
    }

    public void clearFailures() {
        failures.clear();
    }

    /** The requests received on path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** A fresh copy of data file <name>.json. */
    public JsonElement data(String name) throws Fail {
        Path file = Paths.get(System.getProperty(DATA_DIR_PROPERTY, "stubs/backend/data"), name + ".json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Fail(500, "missing data file " + file);
        }
    }

    /**
     * Binds 127.0.0.1, on the port the base-URL setting already names when it is free (so an app
     * that read it keeps working across restarts), else on a free port, and points the setting here.
     */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = 0;
        String current = System.getProperty(BASE_URL_PROPERTY);
        if (current != null && current.startsWith("http://127.0.0.1:")) {
            port = URI.create(current).getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(port, 0)), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        folders.forEach((prefix, folder) -> server.createContext(prefix, exchange -> sendFile(exchange, prefix, folder)));
        server.start();
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
        CertRoutes.startCloud();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            CertRoutes.stopCloud();
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange.getRequestURI().getPath());
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            readFields(exchange.getRequestURI().getRawQuery(), request);
            String type = request.header("content-type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                readFields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request);
            }
            if (!readData(request)) {
                send(exchange, 400, envelope(400, "unreadable data field").toString());
                return;
            }
            received.add(request);
            Handler handler = routes.get(request.path);
            if (handler == null) {
                System.err.println("backend stand-in: no endpoint " + request.path);
                send(exchange, 404, envelope(404, "no endpoint " + request.path).toString());
                return;
            }
            String body;
            try {
                Fail fail = nextFailure(request.path);
                if (fail != null) {
                    throw fail;
                }
                Object data = handler.handle(request);
                if (data instanceof byte[]) {
                    sendBytes(exchange, (byte[]) data);
                    return;
                }
                JsonObject ok = envelope(CODE_OK, "success");
                if (data != null) {
                    JsonElement tree = data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data);
                    ok.add("data", request.encrypted ? new JsonPrimitive(SecService.encryptAES(null, tree.toString())) : tree);
                }
                body = ok.toString();
            } catch (Fail fail) {
                body = envelope(fail.code, fail.getMessage()).toString();
            }
            send(exchange, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, envelope(500, "backend stand-in error").toString());
        }
    }

    private static void sendFile(HttpExchange exchange, String prefix, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(prefix.length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private Fail nextFailure(String path) {
        Deque<Fail> queue = failures.get(path);
        if (queue == null) {
            return null;
        }
        synchronized (queue) {
            return queue.poll();
        }
    }

    private static void readFields(String raw, Request request) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.fields.put(decode(name), decode(value));
        }
    }

    /** Decrypts "data" (or takes it as plain JSON when the app sends it unencrypted). */
    private static boolean readData(Request request) {
        String data = request.fields.get("data");
        if (data == null || data.isEmpty()) {
            return true;
        }
        JsonElement inner;
        try {
            inner = JsonParser.parseString(SecService.decryptAES(null, data));
            request.encrypted = true;
        } catch (RuntimeException notEncrypted) {
            try {
                inner = JsonParser.parseString(data);
            } catch (RuntimeException e) {
                return false;
            }
        }
        if (!inner.isJsonObject()) {
            return false;
        }
        JsonObject object = inner.getAsJsonObject();
        if (object.get("commonParams") instanceof JsonObject) {
            request.common = object.getAsJsonObject("commonParams");
        }
        // The interceptor copies the form's encoded values, so they are URL-decoded here.
        if (object.get("extraParams") instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("extraParams").entrySet()) {
                request.params.add(decode(entry.getKey()), decodeValue(entry.getValue()));
            }
        }
        return true;
    }

    private static JsonElement decodeValue(JsonElement value) {
        if (value.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                array.add(decodeValue(element));
            }
            return array;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(decode(value.getAsString()));
        }
        return value;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The app's response envelope: {"code":..,"message":..} (data added by the caller). */
    private static JsonObject envelope(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    /** A file download (a handler that returns byte[]). */
    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
