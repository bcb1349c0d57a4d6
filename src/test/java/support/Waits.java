/*
 * Each of up to 200 rounds advances the main looper by 100 ms of its clock, checks the condition,
 * then sleeps 60 ms of real time. That allows 20 s of looper time and about 12 s of sleep before
 * it gives up with an AssertionError.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, with its clock, while answers arrive from other threads. */
public final class Waits {
    private Waits() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after idling, so even a condition that is already true costs one 100 ms
            // idle.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
