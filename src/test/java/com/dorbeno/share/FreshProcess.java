/*
 * Clears static state the JVM keeps between Robolectric tests by reflecting on private fields;
 * tests call reset first in their setup.
 */
package com.dorbeno.share;

import androidx.core.content.FileProvider;

import com.syridor.common.ClickUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Each Robolectric test is a new app process, but static state of the JVM outlives it: this clears
 * what a new process would not have (FileProvider's folders of the last test's data folder, the
 * fast-click guard's last click, screens of earlier tests still subscribed to EventBus).
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // Zero as the last click time, so a test's first click is not taken for a rapid repeat.
        field(ClickUtil.class, "lastClickTime").setLong(null, 0);
        EventBus bus = EventBus.getDefault();
        // The subscriber keys are copied first because unregister changes the map being walked.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
