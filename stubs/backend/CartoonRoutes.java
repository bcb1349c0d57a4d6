// Cartoon endpoints of the backend stand-in (the app's app.cartoon.CartoonApi): the style list from
// data/cartoon/list.json, and "make", which stands in for the cartoon renderer (not rebuilt): it
// reads the photo the app uploaded to the cloud storage stand-in and stores a posterized copy with
// dark outlines, served back at /oss/cartoon/<videoId>.png.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class CartoonRoutes {

    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

    private CartoonRoutes() {
    }

    static void register(BackendServer server) {
        server.route("/a/cartoon/list", request -> server.data("cartoon/list"));
        server.route("/a/cartoon/make", request -> make(server, request));
    }

    /** state 1 with the work's address; state 0 with a message when the style or photo is unusable. */
    private static Object make(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        String md5 = request.param("imageMd5");
        String imageUrl = request.param("imageUrl");
        String type = request.param("cartoonType");
        if (md5 == null || md5.isEmpty() || imageUrl == null || imageUrl.isEmpty()) {
            throw new BackendServer.Fail(400, "imageMd5 and imageUrl are required");
        }
        JsonObject result = new JsonObject();
        if (!isStyle(server, type)) {
            result.addProperty("state", 0);
            result.addProperty("msg", "unknown cartoon style " + type);
            return result;
        }
        BufferedImage photo = readUpload(imageUrl);
        if (photo == null) {
            result.addProperty("state", 0);
            result.addProperty("msg", "the uploaded photo cannot be read");
            return result;
        }
        String videoId = "C" + SEQUENCE.incrementAndGet();
        Path out = BaseRoutes.storageDir().resolve("cartoon").resolve(videoId + ".png");
        try {
            Files.createDirectories(out.getParent());
            ImageIO.write(cartoonize(photo), "png", out.toFile());
        } catch (IOException e) {
            throw new BackendServer.Fail(500, "cannot store the work");
        }
        result.addProperty("state", 1);
        result.addProperty("videoId", videoId);
        result.addProperty("videoUrl", URI.create(server.baseUrl()).resolve(BaseRoutes.STORAGE_PREFIX + "cartoon/" + videoId + ".png").toString());
        result.addProperty("originUrl", imageUrl);
        return result;
    }

    private static boolean isStyle(BackendServer server, String type) throws BackendServer.Fail {
        for (JsonElement style : server.data("cartoon/list").getAsJsonObject().getAsJsonArray("list")) {
            if (style.getAsJsonObject().get("cartoonType").getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** The uploaded image behind a /oss/<bucket>/<key> address of the storage stand-in, or null. */
    private static BufferedImage readUpload(String imageUrl) {
        String path = URI.create(imageUrl).getPath();
        if (path == null || !path.startsWith(BaseRoutes.STORAGE_PREFIX)) {
            return null;
        }
        Path dir = BaseRoutes.storageDir();
        Path file = dir.resolve(path.substring(BaseRoutes.STORAGE_PREFIX.length())).normalize();
        try {
            return file.startsWith(dir) && Files.isRegularFile(file) ? ImageIO.read(file.toFile()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Four levels per colour channel, and black where brightness jumps to the next pixel. */
    static BufferedImage cartoonize(BufferedImage photo) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = photo.getRGB(x, y);
                int edge = Math.max(x + 1 < w ? Math.abs(luma(rgb) - luma(photo.getRGB(x + 1, y))) : 0,
                        y + 1 < h ? Math.abs(luma(rgb) - luma(photo.getRGB(x, y + 1))) : 0);
                out.setRGB(x, y, edge > 48 ? 0 : poster(rgb >> 16) << 16 | poster(rgb >> 8) << 8 | poster(rgb));
            }
        }
        return out;
    }

    private static int poster(int channel) {
        return (channel & 0xFF) / 64 * 85;
    }

    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }
}
