/*
 * Polls a supplier between bursts of main-looper time until it gives a usable value, failing
 * otherwise.
 */
package com.dorbeno.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Runs the main looper, with its clock, until a value is there; work on other threads (HTTP
 * answers, image saving, Glide) finishes in between.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            // A value counts when it is non-null and not Boolean.FALSE, so a boolean condition can
            // be passed too.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                // At most 200 rounds: 20 s of looper time and about 12 s of real sleep for other
                // threads.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not reached");
    }
}
