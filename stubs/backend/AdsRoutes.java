// The ad config endpoint of the backend stand-in: the server's placements, switches and limits
// (stubs/backend/data/ads/adConfig.json).
package backend;

final class AdsRoutes {
    static final String AD_CONFIG = "/a/base2/adConfig";

    private AdsRoutes() {
    }

    static void register(BackendServer server) {
        server.route(AD_CONFIG, request -> server.data("ads/adConfig"));
    }
}
