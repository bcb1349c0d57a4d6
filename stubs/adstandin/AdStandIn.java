// Shared part of the ad SDK stand-ins (CSJ/Pangle, GroMore, GDT, Kuaishou): no real ad is ever
// loaded. A load answers on the main thread with a plain placeholder ad, "no fill" or nothing at
// all, as `mode` says; the ads handed out are kept so that a test (or a host) can drive them
// (skip, click, close, reward) through the callbacks the app registered.
package adstandin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdStandIn {
    public enum Mode { FILL, NO_FILL, SILENT }

    public static final int NO_FILL_CODE = 20001;
    public static final String NO_FILL_MESSAGE = "no ad fill";

    /** How every load answers; FILL unless a test sets another. */
    public static volatile Mode mode = Mode.FILL;
    /** Seconds a shown splash counts down before it ends by itself. */
    public static volatile int splashSeconds = 5;
    /** The slot ids asked for, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The ads handed out, oldest first. */
    public static final List<Object> ads = new CopyOnWriteArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStandIn() {
    }

    public static void reset() {
        mode = Mode.FILL;
        splashSeconds = 5;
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

    /** Answers one load request for slot: fill() with a new ad, noFill, or not at all. */
    public static void load(String slot, Runnable fill, NoFill noFill) {
        requests.add(String.valueOf(slot));
        Mode now = mode;
        if (now == Mode.FILL) {
            post(fill, 0);
        } else if (now == Mode.NO_FILL) {
            post(() -> noFill.onNoFill(NO_FILL_CODE, NO_FILL_MESSAGE), 0);
        }
    }

    /** Keeps the ad for the test and returns it. */
    public static <T> T handOut(T ad) {
        ads.add(ad);
        return ad;
    }

    public static void post(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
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
