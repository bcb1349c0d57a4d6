// Stand-in for the app server's upgrade endpoint (com.ks.upgrade.UpgradeApi): compares the app's
// version (commonParams.appVersion) with the newest release in data/upgrade/update.json and serves
// that release's package for the download.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

final class UpgradeRoutes {

    static final String UPDATE = "/a/base2/update";
    static final String DOWNLOAD = "/upgrade/download";

    private UpgradeRoutes() {
    }

    static void register(BackendServer server) {
        server.route(UPDATE, request -> {
            JsonObject release = server.data("upgrade/update").getAsJsonObject();
            String newest = release.get("new_version").getAsString();
            String current = request.common.has("appVersion") ? request.common.get("appVersion").getAsString() : "0";
            JsonObject answer = new JsonObject();
            answer.addProperty("update", compare(newest, current) > 0);
            if (compare(newest, current) > 0) {
                answer.addProperty("new_version", newest);
                answer.addProperty("constraint", compare(release.get("min_version").getAsString(), current) > 0);
                answer.addProperty("update_log", release.get("update_log").getAsString());
                answer.addProperty("download_url", server.baseUrl() + DOWNLOAD.substring(1) + "?version=" + newest);
            }
            return answer;
        });
        server.route(DOWNLOAD, request -> {
            JsonObject release = server.data("upgrade/update").getAsJsonObject();
            if (!release.get("new_version").getAsString().equals(request.fields.get("version"))) {
                throw new BackendServer.Fail(404, "no such release");
            }
            try {
                return Files.readAllBytes(Paths.get(System.getProperty(BackendServer.DATA_DIR_PROPERTY, "stubs/backend/data"),
                        release.get("apk").getAsString()));
            } catch (IOException e) {
                throw new BackendServer.Fail(500, "missing release package");
            }
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is newer than "1.9.2"). */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
