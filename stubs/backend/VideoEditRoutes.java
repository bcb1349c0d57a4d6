// Stand-in endpoints of the custom video feature (com.ks.videoedit.VideoEditApi). It keeps each
// user's templates and orders (the user looked up from the login token) in memory. No face swap is
// rebuilt: an order's video is the template video it was made from, with the user's face as its
// cover, ready on the second result query. A share link of a supported platform (data file
// videoedit/settings.json) is "extracted" to a video this server serves itself (videoedit/shared.mp4).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoEditRoutes {
    static final String FILES_PREFIX = "/videoedit/files/";
    static final int MAKING = 3;
    static final int SUCCESS = 1;
    static final int CANCELLED = 999;
    static final int REVIEW = 13;

    /** One user's templates and orders, newest first. */
    static class Account {
        final List<JsonObject> templates = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger(100);

    static void register(BackendServer server) {
        new VideoEditRoutes().registerOn(server);
    }

    void registerOn(BackendServer server) {
        server.files(FILES_PREFIX, Paths.get(System.getProperty(BackendServer.DATA_DIR_PROPERTY, "stubs/backend/data"), "videoedit").toAbsolutePath());
        server.route("/a/custom/analysisVideoUrl", request -> {
            String link = request.param("videoUrl");
            if (!isSupportedLink(settings(server), link)) {
                throw new BackendServer.Fail(400, "unsupported share link");
            }
            JsonObject result = new JsonObject();
            result.addProperty("video", server.baseUrl() + FILES_PREFIX.substring(1) + "shared.mp4");
            return result;
        });
        server.route("/a/customV2/template/save", request -> {
            JsonObject template = new JsonObject();
            int id = ids.incrementAndGet();
            template.addProperty("userTemplateId", id);
            template.addProperty("templateUrl", request.param("videoUrl"));
            template.addProperty("shortVideoPlatformShareUrl", request.param("shareUrl"));
            template.addProperty("duration", request.intParam("videoDuration", 0));
            template.addProperty("width", request.intParam("width", 0));
            template.addProperty("height", request.intParam("height", 0));
            template.addProperty("state", REVIEW);
            template.addProperty("createTime", System.currentTimeMillis() / 1000);
            synchronized (account(request)) {
                account(request).templates.add(0, template);
            }
            JsonObject result = new JsonObject();
            result.addProperty("state", BackendServer.CODE_OK);
            result.addProperty("customTemplateId", id);
            return result;
        });
        server.route("/a/custom/imageSafeCheck", request -> {
            // Every image passes here: the stub only looks up the template, answering 404 when
            // this user has no such id, and always replies checkResult true, whereas a real safety
            // check can answer false.
            template(request, request.intParam("userTemplateId", -1));
            JsonObject result = new JsonObject();
            result.addProperty("checkResult", true);
            return result;
        });
        server.route("/a/customV2/template/saveModelFace", request -> {
            JsonObject template = template(request, request.intParam("customTemplateId", -1));
            String url = request.param("modelFaceUrl");
            template.addProperty("coverUrl", url);
            template.addProperty("modelFaceMd5", request.param("modelFaceMd5"));
            template.addProperty("state", SUCCESS);
            JsonObject result = new JsonObject();
            result.addProperty("checkResult", true);
            result.addProperty("originalImageUrl", url);
            result.addProperty("modelFaceUrl", url);
            return result;
        });
        server.route("/a/videoFace/checkImageSafe", request -> {
            // The image itself is never examined: the given imageUrl is echoed back with the OK
            // state, so this stub never rejects an image as a real check can.
            JsonObject result = new JsonObject();
            result.addProperty("state", BackendServer.CODE_OK);
            result.addProperty("originalImageUrl", request.param("imageUrl"));
            return result;
        });
        server.route("/a/custom/video/make", request -> {
            JsonObject template = template(request, request.intParam("userTemplateId", -1));
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", "C" + ids.incrementAndGet());
            order.addProperty("userTemplateId", template.get("userTemplateId").getAsInt());
            order.addProperty("templateUrl", template.get("templateUrl").getAsString());
            order.addProperty("coverUrl", request.param("userFaceUrl"));
            order.addProperty("state", MAKING);
            order.addProperty("createTime", System.currentTimeMillis() / 1000);
            order.addProperty("queries", 0);
            synchronized (account(request)) {
                account(request).orders.add(0, order);
            }
            return polling(server, order);
        });
        server.route("/a/custom/makingOrder", request -> {
            synchronized (account(request)) {
                for (JsonObject order : account(request).orders) {
                    if (order.get("state").getAsInt() == MAKING) {
                        return polling(server, order);
                    }
                }
            }
            return new JsonObject();
        });
        server.route("/a/custom/video/result", request -> {
            JsonObject order = order(request, request.param("orderNo"));
            synchronized (order) {
                int queries = order.get("queries").getAsInt() + 1;
                order.addProperty("queries", queries);
                if (order.get("state").getAsInt() == MAKING && queries >= 2) {
                    order.addProperty("state", SUCCESS);
                    order.add("videoUrl", order.get("templateUrl"));
                }
                return order.deepCopy();
            }
        });
        server.route("/a/custom/video/list", request -> page(server, account(request).orders, request.intParam("pageNo", 1)));
        server.route("/a/custom/template/list", request -> page(server, account(request).templates, request.intParam("pageNo", 1)));
        server.route("/a/custom/video/delete", request -> {
            // An order still in the making is cancelled (the app's poller stops on 999); any
            // other listed order is removed.
            List<String> orderNos = list(request.param("orderNoList"));
            synchronized (account(request)) {
                account(request).orders.removeIf(order -> {
                    if (!orderNos.contains(order.get("orderNo").getAsString())) {
                        return false;
                    }
                    if (order.get("state").getAsInt() == MAKING) {
                        order.addProperty("state", CANCELLED);
                        return false;
                    }
                    return true;
                });
            }
            return new JsonObject();
        });
        server.route("/a/custom/template/delete", request -> {
            List<String> templateIds = list(request.param("userTemplateIdList"));
            synchronized (account(request)) {
                account(request).templates.removeIf(t -> templateIds.contains(t.get("userTemplateId").getAsString()));
            }
            return new JsonObject();
        });
    }

    Account account(BackendServer.Request request) {
        return accounts.computeIfAbsent(LoginRoutes.userOf(request.token()), t -> new Account());
    }

    static JsonObject settings(BackendServer server) throws BackendServer.Fail {
        return server.data("videoedit/settings").getAsJsonObject();
    }

    static boolean isSupportedLink(JsonObject settings, String link) {
        if (link == null) {
            return false;
        }
        for (JsonElement host : settings.getAsJsonArray("platformHosts")) {
            if (link.contains("://" + host.getAsString() + "/")) {
                return true;
            }
        }
        return false;
    }

    JsonObject template(BackendServer.Request request, int id) throws BackendServer.Fail {
        synchronized (account(request)) {
            for (JsonObject template : account(request).templates) {
                if (template.get("userTemplateId").getAsInt() == id) {
                    return template;
                }
            }
        }
        throw new BackendServer.Fail(404, "no template " + id);
    }

    JsonObject order(BackendServer.Request request, String orderNo) throws BackendServer.Fail {
        synchronized (account(request)) {
            for (JsonObject order : account(request).orders) {
                if (order.get("orderNo").getAsString().equals(orderNo)) {
                    return order;
                }
            }
        }
        throw new BackendServer.Fail(404, "no order " + orderNo);
    }

    static JsonObject polling(BackendServer server, JsonObject order) throws BackendServer.Fail {
        JsonObject settings = settings(server);
        JsonObject result = new JsonObject();
        result.add("orderNo", order.get("orderNo"));
        result.add("state", order.get("state"));
        for (String name : new String[]{"waitSearchTime", "searchInterval", "maxSearchTimes"}) {
            result.add(name, settings.get(name));
        }
        return result;
    }

    static JsonObject page(BackendServer server, List<JsonObject> rows, int pageNo) throws BackendServer.Fail {
        int size = settings(server).get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        synchronized (rows) {
            for (int i = (pageNo - 1) * size; i >= 0 && i < Math.min(rows.size(), pageNo * size); i++) {
                list.add(rows.get(i).deepCopy());
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.addProperty("totalPages", (rows.size() + size - 1) / size);
        page.addProperty("currentPage", pageNo);
        page.add("list", list);
        return page;
    }

    /** The values of an array field as the app's form sends it ("[1,2]" or "1,2"). */
    static List<String> list(String value) {
        List<String> values = new ArrayList<>();
        if (value == null) {
            return values;
        }
        String text = value.trim();
        if (text.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                values.add(e.getAsString());
            }
        } else {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }
}
