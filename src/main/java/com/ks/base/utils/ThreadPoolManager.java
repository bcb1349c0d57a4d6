/*
 * Provides one process-wide thread pool, created with the singleton, that runs submitted Runnables
 * on 3 to 5 threads behind a 10-slot queue. After shutdown the executor field is null, and later
 * execute calls drop their tasks without error.
 */
package com.ks.base.utils;

import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolManager {

    // 线程池维护线程的最少数量
    private final static int CORE_POOL_SIZE = 3;

    // 线程池维护线程的最大数量
    private final static int MAX_POOL_SIZE = 5;

    // 线程池维护线程所允许的空闲时间
    private final static long KEEP_ALIVE_MILLIS = 30 * 1000;// 30秒

    // 线程池所使用的缓冲队列大小
    private final static int QUEUE_CAPACITY = 10;

    private static ThreadPoolManager instance = null;
    private ThreadPoolExecutor executor = null;

    private ThreadPoolManager() {
        initExecutor();
    }

    public static ThreadPoolManager getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolManager.class) {
                if (null == instance) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (null != executor) {
            if (executor.isShutdown()) {
                executor.prestartAllCoreThreads();
            }
            executor.execute(runnable);
        }
    }

    public synchronized void shutdown() {
        if (null != executor && !executor.isShutdown()) {
            // shutdown lets already queued tasks finish but accepts no new ones.
            executor.shutdown();
            executor = null;
        }
    }

    private void initExecutor() {

        // When 5 threads are busy and 10 tasks wait, a new submission evicts the oldest waiting
        // task without notice. Example: tasks 1-3 run, 4-13 queue and 14-15 get extra threads, so
        // the 16th pushes out task 4.
        executor = new ThreadPoolExecutor((CORE_POOL_SIZE), (MAX_POOL_SIZE), (KEEP_ALIVE_MILLIS),
                java.util.concurrent.TimeUnit.MILLISECONDS,
                new java.util.concurrent.ArrayBlockingQueue<Runnable>((QUEUE_CAPACITY)),

                new java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
