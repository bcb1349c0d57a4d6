/*
 * start() walks the app's chain of screens, building each activity with the intent that led to it.
 * For up to 20 rounds per screen it settles the looper and reads the visible texts of the top
 * window, printing and capturing them when they change. In each round it then either taps the next
 * wanted text or takes the activity the screen started. A started activity with a component
 * becomes the next screen, up to 12; no start, an implicit start or a finish ends the run. Taps go
 * strictly in the given order, and shot numbers screenshots across the whole run.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.app.ui.AppStartActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: starts the backend stand-in, creates the app
 * (ShellApplication, from the manifest) and its launcher activity, then starts each activity the
 * app asks for. Each screen's visible texts are printed and a screenshot is saved under
 * target/screens/. Texts given in -Dstart.click (comma-separated) are tapped, in order, when they
 * show, as a user would. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartDriver {

    private static BackendServer backend;
    /**
     * Running number of screenshots, so file names sort in the order the screens were seen.
     */
    private int shot;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        List<String> clicks = new ArrayList<>();
        // With no property the default "" splits into one empty item, which is dropped; "Agree,
        // OK" gives ["Agree", "OK"].
        for (String text : System.getProperty("start.click", "").split(",")) {
            if (!text.trim().isEmpty()) {
                clicks.add(text.trim());
            }
        }
        // The first screen gets a launcher intent; each later one gets the exact intent the app
        // started, extras included.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> next = AppStartActivity.class;
        for (int screen = 0; screen < 12 && next != null; screen++) {
            Activity activity = Robolectric.buildActivity(next, intent).setup().get();
            Intent started = null;
            String shown = null;
            // Each round settles for 5 s of looper time, so one screen gets at most about 100 s of
            // looper time before the driver moves on.
            for (int step = 0; step < 20 && started == null; step++) {
                settle();
                View window = topWindow(activity);
                List<String> texts = new ArrayList<>();
                collectTexts(window, texts);
                // The list's string form is compared, so an unchanged screen is printed and
                // captured only once.
                if (!texts.toString().equals(shown)) {
                    shown = texts.toString();
                    show(activity, window, texts);
                }
                // Only the head of the list is tried: if it never shows, the later texts are never
                // tapped. After a tap the round ends early, so the next round settles before
                // anything is read.
                if (!clicks.isEmpty() && click(window, clicks.get(0))) {
                    System.out.println("  tapped: " + clicks.remove(0));
                    continue;
                }
                // Reading the started intent also removes it from the shadow's queue.
                started = shadowOf(activity).getNextStartedActivity();
                if (started == null && activity.isFinishing()) {
                    break;
                }
            }
            next = null;
            // An intent without a component, such as an implicit chooser, ends the chain, as does
            // a screen that finished or ran out of rounds.
            if (started != null && started.getComponent() != null) {
                intent = started;
                // Class.forName throws if the class cannot be found, and asSubclass throws
                // ClassCastException if it is not an Activity.
                next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("-> starts " + next.getName());
            } else if (activity.isFinishing()) {
                System.out.println("-> " + activity.getClass().getSimpleName() + " finished");
            }
        }
    }

    /**
     * Ten rounds of 500 ms looper time, 5 s in all, with 100 ms of real sleep between them so
     * worker and network threads can post their answers back to the main looper.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * A dialog that is still showing counts as the top window, so texts are read and taps made
     * there; getLatestDialog may return one from an earlier screen, and the isShowing check rules
     * it out once it is dismissed.
     */
    private static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * A window not yet laid out has zero size: its texts are still printed but no picture is
     * saved. Shot 3 taken on AppStartActivity would be saved as 03-AppStartActivity.png.
     */
    private void show(Activity activity, View window, List<String> texts) throws Exception {
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * texts are left out.
     */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Needs an exact text match. performClick returns false when the view has no click listener,
     * and the search then goes on to later views.
     */
    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
