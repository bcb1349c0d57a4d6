// Stand-in endpoints of the cutout module (cutout.CutoutApi). Channels and templates come from
// data/cutout/*.json. Each template's zip (config.json plus a solid back.png and a framed fore.png
// drawn from its colours) is built here on first listing, XOR-encoded with the template key when
// the template says "encryption", and served at GET /cutout/files/ with its real MD5. The cutout
// itself is not rebuilt: segment answers the uploaded photo, read back from the cloud storage
// stand-in, as the "segmented" image.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CutoutRoutes {
    static final String FILES_PREFIX = "/cutout/files/";
    /** Template id → MD5 of the zip served for it. */
    private final Map<Integer, String> zipMd5 = new ConcurrentHashMap<>();
    private final Path folder;

    private CutoutRoutes(Path folder) {
        this.folder = folder;
    }

    static void register(BackendServer server) {
        Path folder;
        try {
            folder = Files.createTempDirectory("cutout-backend");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CutoutRoutes routes = new CutoutRoutes(folder);
        server.files(FILES_PREFIX, folder);
        server.route("/a/channel/cutoutList", request -> server.data("cutout/channels"));
        server.route("/a/cutoutTemplate/list", request -> {
            int channelId = request.intParam("channelId", -1);
            return routes.page(server, request.intParam("pageNo", 1), channelId, -1);
        });
        // The app sends the list page it came from; recommendations are the channel's other templates.
        server.route("/a/cutoutTemplate/recommend", request ->
                routes.page(server, 1, request.intParam("channelId", -1), request.intParam("templateId", -1)));
        server.route("/a/cutoutTemplate/segment", request -> routes.segment(server, request));
    }

    private JsonObject page(BackendServer server, int pageNo, int channelId, int excludedId) throws BackendServer.Fail {
        JsonObject data = server.data("cutout/templates").getAsJsonObject();
        int pageSize = data.get("pageSize").getAsInt();
        JsonArray matching = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("list")) {
            JsonObject template = element.getAsJsonObject();
            if (template.get("channelId").getAsInt() == channelId && template.get("id").getAsInt() != excludedId) {
                matching.add(template);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < matching.size() && i < pageNo * pageSize; i++) {
            list.add(entity(server, matching.get(i).getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("pageSize", pageSize);
        answer.addProperty("totalCount", matching.size());
        answer.addProperty("totalPages", (matching.size() + pageSize - 1) / pageSize);
        return answer;
    }

    /** The list entry of one template, with the URL and MD5 of its zip. */
    private JsonObject entity(BackendServer server, JsonObject template) {
        int id = template.get("id").getAsInt();
        String md5 = zipMd5.computeIfAbsent(id, key -> writeZip(template));
        JsonObject entity = new JsonObject();
        for (String name : new String[]{"id", "channelId", "previewName", "isVip", "encryption", "key", "cutoutType", "imgRate"}) {
            entity.add(name, template.get(name));
        }
        entity.addProperty("type", 0);
        entity.addProperty("md5", md5);
        entity.addProperty("download", server.baseUrl() + FILES_PREFIX.substring(1) + "template_" + id + ".zip");
        entity.addProperty("previewPic", server.baseUrl() + FILES_PREFIX.substring(1) + "preview_" + id + ".png");
        return entity;
    }

    private String writeZip(JsonObject template) {
        int id = template.get("id").getAsInt();
        int width = template.get("width").getAsInt();
        int height = template.get("height").getAsInt();
        int back = Integer.parseInt(template.get("back").getAsString().substring(1), 16);
        int fore = Integer.parseInt(template.get("fore").getAsString().substring(1), 16);
        JsonObject view = new JsonObject();
        view.addProperty("f_type", 1);
        view.addProperty("backPath", "back.png");
        view.addProperty("forePath", "fore.png");
        JsonObject config = new JsonObject();
        config.addProperty("type", "image");
        config.addProperty("view", view.toString());
        config.addProperty("width", width);
        config.addProperty("height", height);
        try {
            byte[] backPng = png(width, height, back, 0);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                put(out, "config.json", config.toString().getBytes(StandardCharsets.UTF_8));
                put(out, "back.png", backPng);
                put(out, "fore.png", png(width, height, fore, Math.min(width, height) / 10));
            }
            byte[] bytes = zip.toByteArray();
            if (template.get("encryption").getAsBoolean()) {
                byte key = (byte) template.get("key").getAsInt();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= key;
                }
            }
            Files.write(folder.resolve("template_" + id + ".zip"), bytes);
            Files.write(folder.resolve("preview_" + id + ".png"), backPng);
            return md5(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object segment(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        String imageMd5 = request.param("imageMd5");
        String imageUrl = request.param("imageUrl");
        if (imageMd5 == null || imageUrl == null || request.intParam("templateId", -1) <= 0) {
            throw new BackendServer.Fail(400, "imageMd5, imageUrl and templateId are required");
        }
        String storagePrefix = server.baseUrl() + BaseRoutes.STORAGE_PREFIX.substring(1);
        Path uploaded = imageUrl.startsWith(storagePrefix)
                ? BaseRoutes.storageDir().resolve(imageUrl.substring(storagePrefix.length())).normalize() : null;
        JsonObject answer = new JsonObject();
        answer.addProperty("originalImageUrl", imageUrl);
        if (uploaded == null || !uploaded.startsWith(BaseRoutes.storageDir()) || !Files.isRegularFile(uploaded)) {
            answer.addProperty("state", 0);
            answer.addProperty("msg", "the uploaded photo was not found");
            return answer;
        }
        try {
            String name = "segment_" + imageMd5.replaceAll("[^0-9a-zA-Z]", "") + ".jpg";
            // The "segmented" image is a byte copy of the uploaded photo, so nothing is cut out in
            // this stub, unlike the real segment endpoint, whose result is the separated subject.
            Files.copy(uploaded, folder.resolve(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            answer.addProperty("state", 1);
            answer.addProperty("segmentImageUrl", server.baseUrl() + FILES_PREFIX.substring(1) + name);
            return answer;
        } catch (IOException e) {
            throw new BackendServer.Fail(500, e.getMessage());
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    /** An RGBA PNG of one colour; a border > 0 leaves the inside transparent (a frame). */
    static byte[] png(int width, int height, int rgb, int border) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                boolean inside = border > 0 && x >= border && y >= border && x < width - border && y < height - border;
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
                raw.write(inside ? 0 : 0xFF);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(packed, new Deflater(9))) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 6, 0, 0, 0}).array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
