// Stand-in endpoints of the app shell (app.module.ApiService): the feedback entry switch and the
// user's auto-renew subscription. Every user (login token, or none) starts with the subscription of
// data/app/autoRenew.json; unSign cancels it for that user, after which the info is empty.
package backend;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppRoutes {
    static void register(BackendServer server) {
        // Users (by token; "" without one) who cancelled their auto-renew subscription.
        Set<String> cancelled = ConcurrentHashMap.newKeySet();
        server.route("/a/base/showFeedback", request -> server.data("app/feedback"));
        server.route("/a/pay/autoRenewInfo", request ->
                cancelled.contains(user(request)) ? new JsonObject() : server.data("app/autoRenew"));
        server.route("/a/pay/unSign", request -> {
            if (!cancelled.add(user(request))) {
                throw new BackendServer.Fail(400, "no auto-renew subscription to cancel");
            }
            return null;
        });
    }

    private static String user(BackendServer.Request request) {
        return request.token() == null ? "" : request.token();
    }
}
