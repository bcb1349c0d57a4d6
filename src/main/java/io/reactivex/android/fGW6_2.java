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
     * Set once, so fGW6 runs at most once however often dispose is called.
     */
    private final AtomicBoolean sGtM = new AtomicBoolean();


    // 不在主线程时抛出异常
    public static void aq0L() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be called on the main thread but was "
                    + Thread.currentThread().getName());
        }
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first caller, from any thread, go on.
        if (sGtM.compareAndSet(false, true)) {
            // On the main thread fGW6 runs at once. Otherwise it is handed to
            // io.reactivex.android.schedulers.fGW6_2 instead of running on the calling thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                fGW6();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        fGW6();
                    }
                });
            }
        }
    }

    protected abstract void fGW6();

    /**
     * Reports disposed as soon as dispose is first called, even before fGW6 has run.
     */
    @Override
    public final boolean isDisposed() {
        return sGtM.get();
    }
}
