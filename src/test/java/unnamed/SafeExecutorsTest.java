/*
 * Robolectric test of SafeExecutors and AppExecutors. The safe executor runs nested work on the
 * calling thread up to a depth, then hands it to another thread. The background pool runs work off
 * the test thread. The main-thread executor only posts work, which runs once the main looper is
 * idled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeExecutorsTest {

    @Test
    public void executorsRunWorkInlineInTheBackgroundOrOnTheMainThread() throws Exception {
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        final CountDownLatch done = new CountDownLatch(1);
        // each run schedules the next from inside itself: 15 nested runs stay inline, the 16th is handed off
        SafeExecutors.getSafeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread());
                if (threads.size() < 16) SafeExecutors.getSafeExecutor().execute(this);
                else done.countDown();
            }
        });
        // Only the sixteenth run, the one handed off, counts the latch down, so this waits for
        // that handoff.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.nCopies(15, Thread.currentThread()), threads.subList(0, 15));
        assertNotSame(Thread.currentThread(), threads.get(15));
        assertNotSame(Thread.currentThread(), AppExecutors.createBackgroundPool().submit(Thread::currentThread).get());

        final boolean[] onMain = {false};
        AppExecutors.getMainThreadExecutor().execute(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        // execute only queued the lambda. It runs when the main looper is idled below.
        assertFalse(onMain[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain[0]);
    }
}
