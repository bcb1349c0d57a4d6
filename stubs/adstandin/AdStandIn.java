// Shared part of the ad SDK stand-ins (CSJ/Pangle, GroMore, GDT, Kuaishou): no real ad is ever
// loaded. A load answers on the main thread with a plain placeholder ad, "no fill" or nothing at
// all, as `mode` says, and "no fill" while its SDK was never started; the ads handed out are kept
// so that a test (or a host) can drive them (skip, click, close, reward) through the callbacks the
// app registered.
package adstandin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AdStandIn {
    public enum Mode { FILL, NO_FILL, SILENT }

    public static final int NO_FILL_CODE = 20001;
    public static final String NO_FILL_MESSAGE = "no ad fill";

    /** How every load answers; FILL unless a test sets another. */
    public static volatile Mode mode = Mode.FILL;
    /** How the loads of one slot id answer, where it differs from mode. */
    public static final Map<String, Mode> slotModes = new ConcurrentHashMap<>();
    /** Wall-clock seconds a shown splash counts down before it ends by itself. */
    public static volatile int splashSeconds = 3;
    /** The slot ids asked for, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The ads handed out, oldest first. */
    public static final List<Object> ads = new CopyOnWriteArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ad-stand-in-clock");
        thread.setDaemon(true);
        return thread;
    });

    private AdStandIn() {
    }

    public static void reset() {
        mode = Mode.FILL;
        slotModes.clear();
        splashSeconds = 3;
        requests.clear();
        ads.clear();
    }

    /** The newest ad of the given type, or null. */
    public static <T> T last(Class<T> type) {
        for (int i = ads.size() - 1; i >= 0; i--) {
            if (type.isInstance(ads.get(i))) {
                return type.cast(ads.get(i));
            }
        }
        return null;
    }

    public interface NoFill {
        void onNoFill(int code, String message);
    }

    /** Answers one load request for slot: fill() with a new ad, noFill, or not at all; noFill if the SDK never started. */
    public static void load(boolean started, String slot, Runnable fill, NoFill noFill) {
        requests.add(String.valueOf(slot));
        Mode now = started ? modeOf(slot) : Mode.NO_FILL;
        if (now == Mode.FILL) {
            post(fill, 0);
        } else if (now == Mode.NO_FILL) {
            post(() -> noFill.onNoFill(NO_FILL_CODE, NO_FILL_MESSAGE), 0);
        }
    }

    public static Mode modeOf(String slot) {
        Mode slotMode = slotModes.get(String.valueOf(slot));
        return slotMode != null ? slotMode : mode;
    }

    /** Keeps the ad for the test and returns it. */
    public static <T> T handOut(T ad) {
        ads.add(ad);
        return ad;
    }

    public static void post(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /** Runs task on the main thread once the splash countdown has run out, in wall-clock time as the SDKs count. */
    public static void afterCountdown(Runnable task) {
        CLOCK.schedule(() -> MAIN.post(task), splashSeconds, TimeUnit.SECONDS);
    }

    /** A plain ad view: one solid block with a label. */
    public static View placeholder(Context context, String label) {
        TextView view = new TextView(context);
        view.setText("AD " + label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x30, 0x60, 0xA0));
        return view;
    }
}
