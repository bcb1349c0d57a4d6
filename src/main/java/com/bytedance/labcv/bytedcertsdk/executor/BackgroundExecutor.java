/*
 * Hands tasks to one lazily built cached thread pool through static execute; instances, creatable
 * only inside the class, run their task field if set.
 */
package com.bytedance.labcv.bytedcertsdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor implements Runnable {
    private static volatile ExecutorService executorService;

    private BackgroundExecutor() {
    }

    private static ExecutorService getExecutor() {
        if (executorService == null) {
            synchronized (BackgroundExecutor.class) {
                // Rechecked under the lock so two racing first callers do not build two pools;
                // volatile publishes the result.
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return executorService;
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }

    public Runnable task = null;

    @Override
    public void run() {
        if (task != null) {
            task.run();
        }
    }
}
