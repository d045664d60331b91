package unnamed;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides access to default {@link ExecutorService} instances.
 * <p/>
 * Depending on environment, a different ExecutorService implementations
 * will be provided.
 */
public final class SafeExecutors {
    private static final SafeExecutors instance = new SafeExecutors();
    private final ExecutorService backgroundExecutor;
    private final Executor safeExecutor;

    private SafeExecutors() {
        // Outside Android, the thread count is unbounded. On Android, the bounded pool limits
        // threads and queued work.
        backgroundExecutor = !isAndroidRuntime() ? Executors.newCachedThreadPool() : AppExecutors.createBackgroundPool();
        safeExecutor = new DepthLimitedExecutor();
    }

    /**
     * Provides executor backgrounds tasks on a separate thread.
     */
    public static ExecutorService getBackgroundExecutor() {
        return instance.backgroundExecutor;
    }

    /**
     * Runs commands inline on the calling thread for up to 15 nested execute calls per thread.
     * Deeper calls go to the background executor, which bounds stack growth from recursive execute
     * chains.
     */
    static class DepthLimitedExecutor implements Executor {

        // Maximum nesting depth of inline execution on one thread
        private final static int MAX_DEPTH = 15;

        /**
         * Per-thread count of nested execute calls. An absent value means zero.
         */
        private ThreadLocal<Integer> depth = new ThreadLocal<Integer>();

        private DepthLimitedExecutor() {}

        /**
         * Increments the depth for the execution path for the current thread.
         */
        private int incrementDepth () {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth + 1;
            depth.set(newDepth);
            return newDepth;
        }

        /**
         * Decrements the depth for the execution path for the current thread.
         */
        private int decrementDepth () {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth - 1;
            // The entry is removed at zero so pooled threads keep no leftover value between tasks.
            if (newDepth == 0) {
                depth.remove();
            } else {
                depth.set(newDepth);
            }
            return newDepth;
        }

        @Override
        public void execute(Runnable command) {
            // Incremented before running, so execute calls made from inside the command see the
            // raised depth. For example, the 16th nested call is handed off.
            final int currentDepth = incrementDepth();
            try {
                // Run inline while the nesting depth is within the limit
                if (currentDepth <= MAX_DEPTH) {
                    command.run();
                } else {
                    // Too deeply nested: hand off to the background executor
                    getBackgroundExecutor().execute(command);
                }
            } finally {
                // Runs even if the command throws, so the thread's depth is restored and later
                // calls on it still run inline.
                decrementDepth();
            }
        }
    }

    /**
     * Provides a safe executor using the provided {@link #getBackgroundExecutor()} while
     * preventing it from enter deep call stack run loop recursions.
     */
    public static Executor getSafeExecutor() {
        return instance.safeExecutor;
    }

    /**
     * Determines if the runtime appears to be the Android runtime.
     *
     * @return true if the runtime appears to be the Android runtime,
     * otherwise false
     */
    private static boolean isAndroidRuntime() {
        // A missing property is treated as a non-Android runtime.
        String javaRuntimeName = System.getProperty("java.runtime.name");
        if (javaRuntimeName == null) {
            return false;
        }
        return javaRuntimeName.toLowerCase(Locale.US).contains("android");
    }
}
