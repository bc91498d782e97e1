/*
 * Checks the shared ThreadPoolManager singleton with latches that time out after 5 s, so a wrong
 * pool fails an assertion instead of hanging the run. One test needs two tasks running at once and
 * a pool that still works after destroy; the other fills every worker and expects cancel to drop a
 * task that is still queued.
 */
package com.bokecc.sdk.mobile.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolManagerTest {

    @Test
    public void tasksRunSideBySideAndThePoolWorksAgainAfterDestroy() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        // The second task releases the first, so this only ends with two workers.
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch both = new CountDownLatch(2);
        pool.execute(() -> {
            try {
                // The timed wait stops a one-worker pool from hanging the test: this task gives up
                // after 5 s without counting down, and the assertion below fails.
                if (second.await(5, TimeUnit.SECONDS)) {
                    both.countDown();
                }
            } catch (InterruptedException ignored) {
            }
        });
        pool.execute(() -> {
            second.countDown();
            both.countDown();
        });
        assertTrue(both.await(5, TimeUnit.SECONDS));

        pool.destroy();
        CountDownLatch again = new CountDownLatch(1);
        // getInstance is fetched again after destroy, and the test expects what it gives to accept
        // and run work.
        ThreadPoolManager.getInstance().execute(again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelRemovesAQueuedTask() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        CountDownLatch release = new CountDownLatch(1);
        Runnable block = () -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        };
        // More blockers than workers, so the next task waits in the queue.
        for (int i = 0; i < 256; i++) {
            pool.execute(block);
        }
        AtomicInteger runs = new AtomicInteger();
        Runnable queued = runs::incrementAndGet;
        pool.execute(queued);
        // cancel runs before the release, while queued still waits behind the 256 blockers; after
        // the release it could already be running.
        pool.cancel(queued);
        release.countDown();
        CountDownLatch after = new CountDownLatch(1);
        pool.execute(after::countDown);
        assertTrue(after.await(5, TimeUnit.SECONDS));
        // runs is read only after a task sent after the release has finished.
        assertEquals(0, runs.get());
    }
}
