// Photo face swap endpoints of the backend stand-in (galberio.GalbeRioApi): photo template channels
// and pages from data/photo/*.json, the face swap itself, and each user's photo works, which it
// keeps. The face swap is not rebuilt: its result is the uploaded photo itself, plainly marked as a
// stand-in result by a JPEG comment, stored and served back at /photo/works/<workId>.jpg.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PhotoRoutes {

    static final int PAGE_SIZE = 10;
    static final int NEED_PAY = 623;
    private static final String WORKS_PREFIX = "/photo/works/";
    private static final String COVERS_PREFIX = "/photo/covers/";
    private static final Map<String, List<JsonObject>> WORKS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

    private PhotoRoutes() {
    }

    static void register(BackendServer server) {
        server.files(WORKS_PREFIX, worksDir());
        server.files(COVERS_PREFIX, Paths.get(System.getProperty(BackendServer.DATA_DIR_PROPERTY,
                "stubs/backend/data"), "photo", "covers").toAbsolutePath().normalize());
        server.route("/a/channel/picFaceList", request -> server.data("photo/channels"));
        server.route("/a/picTemplate/list", request -> listTemplates(server, request));
        server.route("/a/picTemplate/makePicFaceChange", request -> makeFaceChange(server, request));
        server.route("/a/user/picWorks", request -> listWorks(request));
        server.route("/a/video/delPicFace", request -> deleteWork(request));
    }

    /** One page (pageNo from 1) of a channel's templates, covers pointed at this server. */
    private static Object listTemplates(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        int pageNo = request.intParam("pageNo", 0);
        int channelId = request.intParam("channelId", -1);
        if (pageNo < 1) {
            throw new BackendServer.Fail(400, "pageNo starts at 1");
        }
        JsonArray all = new JsonArray();
        for (JsonElement element : templates(server)) {
            JsonObject template = element.getAsJsonObject();
            if (template.get("channelId").getAsInt() == channelId) {
                String cover = template.get("previewPic").getAsString();
                template.addProperty("previewPic", URI.create(server.baseUrl()).resolve(cover).toString());
                all.add(template);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(all.size(), pageNo * PAGE_SIZE); i++) {
            page.add(all.get(i));
        }
        return page(page, pageNo, all.size());
    }

    /**
     * Checks the template and the uploaded photo, answers 623 for a VIP template when the user has
     * no paid order, else stores a work whose result is the marked photo.
     */
    private static Object makeFaceChange(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        int templateId = request.intParam("templateId", -1);
        JsonObject template = null;
        for (JsonElement element : templates(server)) {
            if (element.getAsJsonObject().get("id").getAsInt() == templateId) {
                template = element.getAsJsonObject();
            }
        }
        if (template == null) {
            throw new BackendServer.Fail(404, "unknown template " + templateId);
        }
        byte[] photo = uploadedPhoto(server, request.param("imageUrl"));
        JsonObject result = new JsonObject();
        if (template.get("isVip").getAsBoolean() && !PayRoutes.hasPaidOrder(request.token())) {
            result.addProperty("state", NEED_PAY);
            result.addProperty("msg", "VIP template");
            return result;
        }
        String workId = "W" + SEQUENCE.incrementAndGet();
        try {
            Files.createDirectories(worksDir());
            Files.write(worksDir().resolve(workId + ".jpg"), mark(photo, "face swap stand-in result, template " + templateId));
        } catch (IOException e) {
            throw new BackendServer.Fail(500, "cannot store the result");
        }
        String url = URI.create(server.baseUrl()).resolve(WORKS_PREFIX + workId + ".jpg").toString();
        JsonObject work = new JsonObject();
        work.addProperty("workId", workId);
        work.addProperty("templateId", String.valueOf(templateId));
        work.addProperty("templateName", template.get("previewName").getAsString());
        work.addProperty("imageServerUrl", URI.create(server.baseUrl()).resolve(template.get("previewPic").getAsString()).toString());
        work.addProperty("videoServerUrl", url);
        WORKS.computeIfAbsent(key(request), k -> new CopyOnWriteArrayList<>()).add(0, work);
        result.addProperty("state", 1);
        result.addProperty("videoId", workId);
        result.addProperty("videoUrl", url);
        return result;
    }

    private static Object listWorks(BackendServer.Request request) throws BackendServer.Fail {
        int page = request.intParam("page", 0);
        if (page < 1) {
            throw new BackendServer.Fail(400, "page starts at 1");
        }
        List<JsonObject> works = WORKS.getOrDefault(key(request), new CopyOnWriteArrayList<>());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(works.size(), page * PAGE_SIZE); i++) {
            list.add(works.get(i));
        }
        return page(list, page, works.size());
    }

    private static Object deleteWork(BackendServer.Request request) throws BackendServer.Fail {
        String workId = request.param("workId");
        List<JsonObject> works = WORKS.get(key(request));
        if (works == null || !works.removeIf(work -> work.get("workId").getAsString().equals(workId))) {
            throw new BackendServer.Fail(404, "no such work");
        }
        try {
            Files.deleteIfExists(worksDir().resolve(workId + ".jpg"));
        } catch (IOException ignored) {
            // the work is gone either way
        }
        return new JsonObject();
    }

    /** The bytes of a photo uploaded to the cloud storage stand-in, found from its URL. */
    private static byte[] uploadedPhoto(BackendServer server, String imageUrl) throws BackendServer.Fail {
        String prefix = server.baseUrl() + BaseRoutes.STORAGE_PREFIX.substring(1);
        Path storage = BaseRoutes.storageDir();
        Path file = imageUrl == null || !imageUrl.startsWith(prefix) ? null
                : storage.resolve(imageUrl.substring(prefix.length())).normalize();
        try {
            if (file == null || !file.startsWith(storage) || !Files.isRegularFile(file) || Files.size(file) == 0) {
                throw new BackendServer.Fail(400, "no uploaded photo at " + imageUrl);
            }
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new BackendServer.Fail(400, "cannot read the uploaded photo");
        }
    }

    /** A JPEG gets a comment segment after its start marker; other bytes are kept as they are. */
    static byte[] mark(byte[] photo, String text) {
        if (photo.length < 2 || (photo[0] & 0xFF) != 0xFF || (photo[1] & 0xFF) != 0xD8) {
            return photo;
        }
        byte[] comment = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(photo, 0, 2);
        out.write(0xFF);
        out.write(0xFE);
        out.write((comment.length + 2) >> 8);
        out.write((comment.length + 2) & 0xFF);
        out.write(comment, 0, comment.length);
        out.write(photo, 2, photo.length - 2);
        return out.toByteArray();
    }

    private static JsonArray templates(BackendServer server) throws BackendServer.Fail {
        return server.data("photo/templates").getAsJsonArray();
    }

    private static JsonObject page(JsonArray list, int pageNo, int total) {
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", PAGE_SIZE);
        page.addProperty("totalCount", total);
        page.addProperty("totalPages", (total + PAGE_SIZE - 1) / PAGE_SIZE);
        page.add("list", list);
        return page;
    }

    private static String key(BackendServer.Request request) {
        return LoginRoutes.userOf(request.token());
    }

    static Path worksDir() {
        return BaseRoutes.storageDir().resolveSibling("photo-works");
    }
}
