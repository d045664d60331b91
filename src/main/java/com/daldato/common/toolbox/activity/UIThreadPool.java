/*
 * Lazily created shared executor that runs runnables on worker threads; executeRunnable is a
 * static shortcut to the same single pool.
 */
package com.daldato.common.toolbox.activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UIThreadPool {

    private static UIThreadPool instance;

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Names run UIPoolThread #1, #2 and so on, from a counter shared by every thread the
            // pool creates.
            return new Thread(r, "UIPoolThread #" + threadCounter.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(64);

    private ThreadPoolExecutor executor;

    private UIThreadPool() {
        // 5 core threads come first, then up to 64 queued tasks, then extra threads up to 32.
        // Beyond 32 running plus 64 waiting, execute throws RejectedExecutionException. Extra
        // threads end after 1 second idle.
        executor = new ThreadPoolExecutor(5, 32, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public static synchronized UIThreadPool getInstance() {
        if (instance == null) {
            instance = new UIThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void executeRunnable(Runnable runnable) {
        getInstance().execute(runnable);
    }
}
