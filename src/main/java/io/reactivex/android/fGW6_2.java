package io.reactivex.android;

import android.os.Looper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @des 释放操作在主线程执行
 */


public abstract class fGW6_2 implements Disposable {
    /**
     * Set once, so onDispose runs at most once however often dispose is called.
     */
    private final AtomicBoolean unsubscribed = new AtomicBoolean();


    // 不在主线程时抛出异常
    public static void verifyMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be called on the main thread but was "
                    + Thread.currentThread().getName());
        }
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first caller, from any thread, go on.
        if (unsubscribed.compareAndSet(false, true)) {
            // On the main thread onDispose runs at once. Otherwise it is handed to
            // AndroidSchedulers.mainThread() instead of running on the calling thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDispose();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        onDispose();
                    }
                });
            }
        }
    }

    protected abstract void onDispose();

    /**
     * Reports disposed as soon as dispose is first called, even before onDispose has run.
     */
    @Override
    public final boolean isDisposed() {
        return unsubscribed.get();
    }
}
