package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link ExecutorService} factory.
 */

public final class AppExecutors {
    private final static AppExecutors instance = new AppExecutors();

    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Pool sizes scale with processor count. For example, 4 processors give 5 core threads and 9
     * maximum threads.
     */
    static final int CORE_POOL_SIZE = CORE_COUNT + 1;
    static final int MAX_POOL_SIZE = (CORE_COUNT * 2) + 1;


    /**
     * Returns a {@link ThreadPoolExecutor} configured appropriately for
     * a background task.
     *
     * @return a new {@link ExecutorService} instance.
     */
    public static ExecutorService createBackgroundPool() {
        // Capacity of the work queue.
        final int WORK_QUEUE_SIZE = 128;
        final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
        final long TIMEOUT_PERIOD = 1L;

        // Threads beyond the core size start only once the 128-slot queue is full. When all
        // maximum threads are busy and the queue is full, execute throws
        // RejectedExecutionException under the default policy.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, TIMEOUT_PERIOD,
                TIMEOUT_UNIT, new LinkedBlockingQueue<Runnable>(WORK_QUEUE_SIZE));

        // Let idle core threads time out as well.
        setCoreThreadTimeOut(pool, true);

        return pool;
    }

    /**
     * Enable thread timeOut only if SDK is 9+
     *
     * @param pool  the ExecutorService containing threads to timeOut
     * @param value boolean expressing whether timeOut shall enabled
     */
    @SuppressLint("NewApi")
    public static void setCoreThreadTimeOut(ThreadPoolExecutor pool, boolean value) {
        // allowCoreThreadTimeOut exists from API 9 on. Below that, core threads never time out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            pool.allowCoreThreadTimeOut(value);
        }
    }

    private final Executor mainExecutor;

    private AppExecutors() {
        mainExecutor = new MainThreadExecutor();
    }

    /**
     * Executor wrapper to run the execute operations on the main thread using the {@link android.os.Looper#getMainLooper()}
     */
    static class MainThreadExecutor implements Executor {

        private MainThreadExecutor() {}

        @Override
        public void execute(Runnable command) {
            // Posting is always asynchronous, so the command runs on a later loop pass even when
            // called from the main thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    }

    /**
     * Returns a executor that runs the execute operations on the main thread using the {@link android.os.Looper#getMainLooper()}
     */
    public static Executor getMainThreadExecutor() {
        return instance.mainExecutor;
    }

}
