/*
 * Lazily created shared executor for background toolbox work; callers hand runnables to execute
 * and get no result back.
 */
package com.daldato.common.toolbox;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ToolboxThreadPool {

    private static ToolboxThreadPool instance;

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named TooboxThread #1, #2 and so on, from one counter shared by every
            // thread this pool creates.
            return new Thread(r, "TooboxThread #" + threadCounter.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(200);

    private ThreadPoolExecutor executor;

    private ToolboxThreadPool() {
        // Tasks first fill 5 core threads, then wait in the 200-slot queue, and only a full queue
        // starts extra threads, up to 50. With 50 busy and 200 waiting, the next execute throws
        // RejectedExecutionException. Threads above the core count stop after 1 second idle.
        executor = new ThreadPoolExecutor(5, 50, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public static synchronized ToolboxThreadPool getInstance() {
        if (instance == null) {
            instance = new ToolboxThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
