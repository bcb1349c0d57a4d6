/*
 * One case drives StartupThrottle with Robolectric's system clock. A run within 600 s of
 * lastRunTime is refused. A run after the window goes through and raises the "update_checks" count
 * in the "startup_config" preferences. A run with a null context fails, returns false and reaches
 * the logger given to setLogger.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The startup check runs at most once in each 600 s of elapsed time; a failure goes to the log listener. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartupThrottleTest {

    @Test
    public void runsOncePerWindowAndReportsFailures() {
        Context context = RuntimeEnvironment.getApplication();
        // lastRunTime is static; setting it to 0 starts the window at elapsed time 0, so a call
        // right after start-up falls inside it and is refused.
        StartupThrottle.lastRunTime = 0;
        assertFalse(StartupThrottle.runThrottled(context));

        // 601 s moves the clock past the 600 s window, so the next call runs and a call right
        // after it is refused again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(601));
        assertTrue(StartupThrottle.runThrottled(context));
        assertEquals(1, context.getSharedPreferences("startup_config", Context.MODE_PRIVATE).getInt("update_checks", 0));
        assertFalse(StartupThrottle.runThrottled(context));

        List<String> logged = new ArrayList<>();
        StartupThrottle.setLogger(logged::add);
        // A null context serves as the failing input, and the logger must get exactly one line for
        // it.
        assertFalse(StartupThrottle.runThrottled(null));
        assertEquals(1, logged.size());
    }
}
