/*
 * Posts, delays and cancels Runnables on the main thread through one shared Handler bound to the
 * main Looper, so any thread can call it.
 */
package com.syridor.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Title: 切换到主线程工具类
 */
public class MainThreadHelper {

    private static Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadHelper() {
    }

    public static void cancelOnMain(Runnable r) {
        handler.removeCallbacks(r);
    }

    public static void runOnMain(Runnable r) {
        handler.post(r);
    }

    public static void runOnMainDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

}
