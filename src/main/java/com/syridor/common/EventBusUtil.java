/*
 * Routes subscriber registration and event posting through the default EventBus. isRegistered is
 * checked first, so repeated register or unregister calls are no-ops rather than errors.
 */
package com.syridor.common;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    /**
     * 注销
     */
    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * 注册
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 发送事件
     */
    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
