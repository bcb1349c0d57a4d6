/*
 * Fixed-input checks of RectUtils.toSquare, TimeFormatter's labels, MainThread2's post, delay and
 * cancel, and ConvertedComparator; the paused looper lets the post case decide exactly when queued
 * runnables run.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import convert.ConversionException;
import convert.ConvertedComparator;
import convert.StringConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The small helpers: square crop, time labels, main-thread posts, converted comparison.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UtilitiesTest {

    @Test
    public void squareIsCentredAlongTheLongerSide() {
        // A 200×101 rect gives a side of 100 centred along x: (200 - 100) / 2 = 50, so x runs 50
        // to 150 and y 0 to 100, one less than the height. A 100×200 rect is centred along y the
        // same way.
        assertEquals(new Rect(50, 0, 150, 100), RectUtils.toSquare(new Rect(0, 0, 200, 101)));
        assertEquals(new Rect(0, 50, 100, 150), RectUtils.toSquare(new Rect(0, 0, 100, 200)));
    }

    @Test
    public void durationsUseHoursFromOneHourOn() {
        // 3 599 000 ms is 59 min 59 s, still shown as minutes and seconds; 3 725 000 ms is 1 h 2
        // min 5 s, which brings in hours.
        assertEquals("59:59", TimeFormatter.formatDuration(3_599_000L));
        assertEquals("01:02:05", TimeFormatter.formatDuration(3_725_000L));
        // 90 000 000 ms is 25 h, so hours keep counting past 24. A negative time shows as 00:00.
        assertEquals("25:00:00", TimeFormatter.formatHoursMinutesSeconds(90_000_000L));
        assertEquals("00:00", TimeFormatter.formatMinutesSeconds(-5_000L));
        // A null pattern falls back to hours, minutes and seconds; a given pattern receives them
        // as three %d arguments, which are 0, 1 and 5 for 65 s.
        assertEquals("00:01:05", TimeFormatter.formatTime(null, 65_000L));
        assertEquals("0h1m5s", TimeFormatter.formatTime("%dh%dm%ds", 65_000L));
        // Exactly one hour already picks the hour pattern.
        assertEquals(TimeFormatter.FORMAT_HOUR_MINUTE_SECOND, TimeFormatter.getFormatPattern(3_600_000L));
    }

    @Test
    public void mainThreadPostsRunInOrderUnlessCancelled() {
        List<String> ran = new ArrayList<>();
        Runnable cancelled = () -> ran.add("cancelled");
        MainThread2.postDelayed(() -> ran.add("later"), 1000);
        MainThread2.post(() -> ran.add("now"));
        MainThread2.postDelayed(cancelled, 500);
        MainThread2.cancel(cancelled);

        // idle() runs only what is due now, so "now" runs while the 1000 ms post waits; the
        // cancelled runnable never runs, not even after the full second.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("now"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("now", "later"), ran);
    }

    @Test
    public void comparatorOrdersByConvertedValueAndTiesOnFailure() {
        ConvertedComparator byLength = new ConvertedComparator(new StringConverter() {
            @Override
            public Object convert(Object value) throws ConversionException {
                // Null cannot be converted, and the comparator must then treat the pair as equal,
                // as the last assertion shows.
                if (value == null) {
                    throw new ConversionException("null");
                }
                return ((String) value).length();
            }

            @Override
            public String convertString(String value) {
                return value;
            }
        });
        // "bb" converts to 2 and "a" to 1, so "bb" sorts after "a".
        assertTrue(byLength.compare("bb", "a") > 0);
        assertEquals(0, byLength.compare("bb", null));
    }
}
