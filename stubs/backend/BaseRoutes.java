// Stand-in endpoints of the base module: the upload credentials of upload.StsApi. The cloud storage
// stand-ins (stubs/com/alibaba/sdk/android/oss, stubs/com/volcengine/tos) keep uploads under the
// folder of the system property "cloud.storage.dir"; this server hands out the endpoint of that
// storage and serves the stored files back at GET /oss/<bucket>/<key>.
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BaseRoutes {
    static final String STORAGE_PREFIX = "/oss/";

    static void register(BackendServer server) {
        server.files(STORAGE_PREFIX, storageDir());
        server.route("/a/base2/sts", request -> {
            int id = request.intParam("id", -1);
            if (id < 1) {
                throw new BackendServer.Fail(400, "unknown sts id " + request.param("id"));
            }
            JsonObject sts = server.data("base/sts").getAsJsonObject();
            URI base = URI.create(server.baseUrl());
            String bucket = sts.get("bucketName").getAsString();
            sts.addProperty("endpoint", base.resolve(STORAGE_PREFIX).toString().replaceAll("/$", ""));
            sts.addProperty("bucketDomain", base.getAuthority() + STORAGE_PREFIX + bucket);
            issue(sts, "accessKeyId", "secretAccessKey", "sessionToken");
            return sts;
        });
        server.route("/a/base2/ossSts", request -> {
            JsonObject token = new JsonObject();
            issue(token, "accessKeyId", "accessKeySecret", "securityToken");
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            token.addProperty("expiration", iso.format(new Date(System.currentTimeMillis() + 1800_000L)));
            return token;
        });
    }

    private static void issue(JsonObject into, String idName, String secretName, String tokenName) {
        String id = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString();
        into.addProperty(idName, id);
        into.addProperty(secretName, secret);
        into.addProperty(tokenName, UUID.randomUUID().toString());
    }

    /** The folder the cloud storage stand-ins write to. */
    static Path storageDir() {
        return Paths.get(System.getProperty("cloud.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "cloud-storage")).toAbsolutePath().normalize();
    }
}
