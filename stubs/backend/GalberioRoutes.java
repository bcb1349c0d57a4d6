// Stand-in endpoints of the video face swap and wallpaper module (com.ks.galberio.GalbeRioApi).
// Channels, templates and wallpapers come from data/galberio; media paths there are relative to
// this server, which serves the placeholder pictures of data/galberio/media and, for every video,
// the one shared clip of data/videoedit. Face swap orders are kept here, the works they make per
// user. The swap itself is not rebuilt: a finished order's video is its template's video, with the
// uploaded face as its cover.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GalberioRoutes {
    /** Polls of /a/videoFace/result that answer "making" before an order is done. */
    static final int POLLS_WHILE_MAKING = 1;

    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> works = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        new GalberioRoutes().routes(server);
    }

    private void routes(BackendServer server) {
        Path data = Paths.get(System.getProperty(BackendServer.DATA_DIR_PROPERTY, "stubs/backend/data")).toAbsolutePath().normalize();
        server.files("/media/", data.resolve("galberio/media"));
        server.files("/media/video/", data.resolve("videoedit"));
        server.route("/a/channel/list", request -> absolute(server, server.data("galberio/channels")));
        server.route("/a/template/list", request -> page(server,
                channel(server, "galberio/templates", request.intParam("channelId", -1)),
                request.intParam("pageNo", 1), 10));
        server.route("/a/template/guide", request -> {
            JsonObject guide = new JsonObject();
            guide.add("template", channel(server, "galberio/templates", 1).get(0));
            return guide;
        });
        server.route("/a/videoFace/make", request -> make(server, request));
        server.route("/a/videoFace/result", request -> {
            JsonObject order = order(request.param("orderNo"));
            int polls = order.get("polls").getAsInt() + 1;
            order.addProperty("polls", polls);
            if (order.get("state").getAsInt() == 0) {
                // An order here turns from making to done after a fixed count of result polls, not
                // when any rendering ends, as it would on a real face swap server.
                if (polls <= POLLS_WHILE_MAKING) {
                    order.addProperty("state", 3);
                } else {
                    finish(request.token(), order);
                }
            } else if (order.get("state").getAsInt() == 3 && polls > POLLS_WHILE_MAKING) {
                finish(request.token(), order);
            }
            return order;
        });
        server.route("/a/videoFace/cancel", request -> {
            JsonObject order = order(request.param("orderNo"));
            if (order.get("state").getAsInt() == 1) {
                throw new BackendServer.Fail(400, "order already finished");
            }
            order.addProperty("state", 2);
            order.addProperty("msg", "cancelled");
            return null;
        });
        server.route("/a/user/works", request -> {
            JsonArray list = new JsonArray();
            works(request.token()).forEach(list::add);
            return page(server, list, request.intParam("page", 1), 12);
        });
        server.route("/a/video/del", request -> {
            String id = request.param("videoId");
            if (!works(request.token()).removeIf(work -> work.get("workId").getAsString().equals(id))) {
                throw new BackendServer.Fail(404, "no work " + id);
            }
            return null;
        });
        server.route("/a/wallpaper/channel", request ->
                server.data("galberio/wallpaper_channels").getAsJsonObject().get(String.valueOf(request.intParam("wallpaperType", 2))));
        server.route("/a/wallpaper/list", request -> page(server,
                channel(server, "galberio/wallpapers", request.intParam("channelId", -1)),
                request.intParam("page", 1), request.intParam("pageSize", 10)));
    }

    private JsonObject make(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        int templateId = request.intParam("templateId", -1);
        JsonObject template = null;
        for (Map.Entry<String, JsonElement> channel : server.data("galberio/templates").getAsJsonObject().entrySet()) {
            for (JsonElement item : channel.getValue().getAsJsonArray()) {
                if (item.getAsJsonObject().get("id").getAsInt() == templateId) {
                    template = item.getAsJsonObject();
                }
            }
        }
        String imageUrl = request.param("imageUrl");
        if (template == null || imageUrl == null || imageUrl.isEmpty()) {
            throw new BackendServer.Fail(400, "unknown template or no face image");
        }
        JsonObject order = new JsonObject();
        if (template.get("isVip").getAsBoolean() && !PayRoutes.hasPaidOrder(request.token())) {
            order.addProperty("state", 623);
            order.addProperty("msg", "membership needed");
            return order;
        }
        String orderNo = UUID.randomUUID().toString().replace("-", "");
        order.addProperty("state", 0);
        order.addProperty("orderNo", orderNo);
        order.addProperty("maxSearchTimes", 10);
        order.addProperty("searchInterval", 1);
        order.addProperty("waitSearchTime", 1);
        order.addProperty("waitTime", 10);
        order.addProperty("polls", 0);
        order.addProperty("templateId", templateId);
        order.addProperty("templateName", template.get("previewName").getAsString());
        order.addProperty("imageUrl", imageUrl);
        order.addProperty("templateVideo", absolute(server, template.get("previewMp4")).getAsString());
        orders.put(orderNo, order);
        return order;
    }

    private void finish(String token, JsonObject order) {
        String videoId = "v" + order.get("orderNo").getAsString().substring(0, 12);
        order.addProperty("state", 1);
        order.addProperty("videoId", videoId);
        // The finished video is the template's own clip with no face put into it, whereas a real
        // face swap returns a newly rendered video made from the uploaded face.
        order.addProperty("videoUrl", order.get("templateVideo").getAsString());
        JsonObject work = new JsonObject();
        work.addProperty("workId", videoId);
        work.addProperty("templateId", order.get("templateId").getAsString());
        work.addProperty("templateName", order.get("templateName").getAsString());
        work.addProperty("imageServerUrl", order.get("imageUrl").getAsString());
        work.addProperty("videoServerUrl", order.get("templateVideo").getAsString());
        works(token).add(0, work);
    }

    private JsonObject order(String orderNo) throws BackendServer.Fail {
        JsonObject order = orderNo == null ? null : orders.get(orderNo);
        if (order == null) {
            throw new BackendServer.Fail(404, "no order " + orderNo);
        }
        return order;
    }

    private List<JsonObject> works(String token) {
        return works.computeIfAbsent(LoginRoutes.userOf(token), t -> new ArrayList<>());
    }

    private static JsonArray channel(BackendServer server, String file, int channelId) throws BackendServer.Fail {
        JsonElement list = server.data(file).getAsJsonObject().get(String.valueOf(channelId));
        if (list == null) {
            throw new BackendServer.Fail(404, "no channel " + channelId);
        }
        return absolute(server, list).getAsJsonArray();
    }

    /** {list, pageNo, pageSize, totalCount, totalPages}; a page past the end has an empty list. */
    private static JsonObject page(BackendServer server, JsonArray all, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("pageNo", page);
        result.addProperty("pageSize", size);
        result.addProperty("totalCount", all.size());
        result.addProperty("totalPages", (all.size() + size - 1) / size);
        return result;
    }

    /** The data with each "media/..." path made a URL of this server. */
    private static JsonElement absolute(BackendServer server, JsonElement data) {
        String text = data.toString().replace("\"media/", "\"" + URI.create(server.baseUrl()).resolve("media/"));
        return com.google.gson.JsonParser.parseString(text);
    }
}
