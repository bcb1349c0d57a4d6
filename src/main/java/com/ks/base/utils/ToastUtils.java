/*
 * All three public methods funnel into show, which displays the toast at once on the main thread
 * and otherwise defers the same toast through MainThreadHelper.runOnMain.
 */
package com.ks.base.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syridor.common.MainThreadHelper;

/**
 * Toasts that may be requested from any thread; off the main thread they are posted to it.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShortToastRes(Context context, int resId) {
        // getText keeps styled text and throws Resources.NotFoundException for an unknown id, on
        // the calling thread and before any thread switch.
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToastRes(Context context, int resId) {
        show(context, context.getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final CharSequence text, final int duration) {
        // A thread without a looper has a null myLooper, so it takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MainThreadHelper.runOnMain(() -> Toast.makeText(context, text, duration).show());
        }
    }
}
