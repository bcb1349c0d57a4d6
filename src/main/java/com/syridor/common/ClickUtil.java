/*
 * Debounces clicks with one timestamp shared by all callers.
 */
package com.syridor.common;

public class ClickUtil {

    public final static int FAST_CLICK_INTERVAL = 1000;

    /**
     * 最后一次点击时间
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        long detaTime = now - lastClickTime;
        // Rejected clicks keep the old timestamp. A zero or negative gap, such as after the clock
        // is set back, is accepted.
        if (0 < detaTime && detaTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
