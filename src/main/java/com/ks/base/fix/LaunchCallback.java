/*
 * Handler callback placed in front of another: launch messages go to a listener and are consumed,
 * others pass to the wrapped callback and on to the handler.
 */
package com.ks.base.fix;

import android.os.Handler;
import android.os.Message;

public class LaunchCallback implements Handler.Callback {

    public static final int LAUNCH_ACTIVITY = 0x86;

    private Handler.Callback originalCallback;

    private LaunchListener launchListener;

    @Override
    public boolean handleMessage(Message msg) {
        try {
            //判断是否是启动Activity消息，直接return true 阻断执行原始逻辑
            if (msg.what == LAUNCH_ACTIVITY) {
                if (launchListener != null) {
                    launchListener.onLaunchActivity(msg);
                }
                // Returning true marks the message handled, so the handler's own handleMessage is
                // skipped even when no listener is set.
                return true;
            }
            if (originalCallback != null) {
                originalCallback.handleMessage(msg);
            }
        } catch (Throwable ignored) {
        }
        // Returning false lets the handler run its own handling after the wrapped callback,
        // whatever that callback returned; a caught exception also lands here.
        return false;
    }

    public interface LaunchListener {
        void onLaunchActivity(Message msg);
    }

    /**
     * Values that are not a Callback, including null, are ignored and keep any earlier value.
     */
    public void setOriginalCallback(Object originalCallback) {
        if (originalCallback instanceof Handler.Callback) {
            this.originalCallback = (Handler.Callback) originalCallback;
        }
    }

    public void setLaunchListener(LaunchListener launchListener) {
        this.launchListener = launchListener;
    }
}
