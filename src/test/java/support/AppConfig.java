/*
 * Serves the backend's "config" data with cutoutType set as asked, requests the config through
 * ConfigHelper, and blocks by pumping the main looper until onSuccess marks it done.
 */
package support;

import static support.Waits.waitUntil;

import com.google.gson.JsonObject;
import com.ks.base.config.ConfigHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

/** Loads the remote config from the backend stand-in, as the launch screen does. */
public final class AppConfig {
    private AppConfig() {
    }

    public static void load(BackendServer backend, boolean cutoutType) {
        // Routed before the request is made, so the request finds this answer.
        backend.route("/a/base2/config", request -> {
            JsonObject config = backend.data("config").getAsJsonObject();
            config.addProperty("cutoutType", cutoutType);
            return config;
        });
        // Atomic because the callback may come on another thread than the one polling it.
        AtomicBoolean done = new AtomicBoolean();
        ConfigHelper.getInstance().requestConfig(new ConfigHelper.ConfigCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFail(int code, String message) {
                // The error is thrown on the thread that calls onFail; if that is not the waiting
                // thread, waitUntil ends with "condition not reached" instead.
                throw new AssertionError("config: " + message);
            }
        });
        waitUntil(done::get);
    }
}
