/*
 * Tests MainThreadRunner's lock from worker threads and from the test thread, which stands in for
 * the main thread. Each test records its steps in a shared list and compares the final order.
 * awaitWaiting makes sure a thread is already blocked before the competing step runs, so the order
 * being tested does not depend on timing luck.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's main-thread lock: UI-thread tasks from workers, re-entry, deferred tasks, a waiting main thread. */
@RunWith(RobolectricTestRunner.class)
public class MainThreadRunnerTest {
    /**
     * Steps are appended from both the test thread and worker threads, so the list has to be safe
     * for concurrent adds.
     */
    private final List<String> order = new CopyOnWriteArrayList<String>();

    private Runnable add(final String step) {
        return new Runnable() {
            public void run() {
                order.add(step);
            }
        };
    }

    /**
     * Polls for at most about 3 s until the thread enters the WAITING state, that is, until it is
     * blocked; it returns quietly if that never happens.
     */
    private static void awaitWaiting(Thread thread) throws InterruptedException {
        for (int i = 0; i < 300 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aWorkerRunsATaskOnTheUiThreadAndWaitsForIt() throws Exception {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                // Blocks the worker until the task has run on the main looper, so "worker back"
                // always comes second.
                MainThreadRunner.runOnUiThread(new Runnable() {
                    public void run() {
                        order.add(Looper.myLooper() == Looper.getMainLooper() ? "on ui" : "off ui");
                    }
                });
                order.add("worker back");
            }
        });
        worker.start();
        // The main looper runs posted tasks only when idled here, so the test keeps idling it
        // between short joins until the worker finishes.
        for (int i = 0; i < 300 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        assertEquals(Arrays.asList("on ui", "worker back"), order);
    }

    @Test
    public void theLockIsReentrantAndRunsDeferredTasksBeforeAnotherThreadGetsIn() throws Exception {
        final Thread[] worker = new Thread[1];
        MainThreadRunner.runSynchronously(new Runnable() {
            public void run() {
                worker[0] = new Thread(new Runnable() {
                    public void run() {
                        MainThreadRunner.runSynchronously(add("worker"));
                    }
                });
                worker[0].start();
                try {
                    // The worker must already be blocked on the lock, so that the steps below are
                    // shown to run before it gets in.
                    awaitWaiting(worker[0]);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // A nested call on the thread that holds the lock runs at once instead of waiting.
                MainThreadRunner.runSynchronously(add("nested"));
                // A deferred task runs after the outer body ends but before the blocked worker
                // takes the lock, which gives the order nested, outer, deferred, worker.
                MainThreadRunner.enqueueDeferred(add("deferred"));
                order.add("outer");
            }
        });
        worker[0].join(3000);
        assertEquals(Arrays.asList("nested", "outer", "deferred", "worker"), order);
    }

    @Test
    public void theMainThreadWaitingForTheLockRunsWhatTheOwnerPostsToIt() throws Exception {
        // This is the test thread, which the test treats as the main thread.
        final Thread main = Thread.currentThread();
        final AtomicBoolean holding = new AtomicBoolean();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                MainThreadRunner.runSynchronously(new Runnable() {
                    public void run() {
                        holding.set(true);
                        try {
                            // The worker waits until the test thread is blocked on the lock before
                            // it posts to the UI thread.
                            awaitWaiting(main);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        // The test thread is waiting for the lock, yet it still runs this posted
                        // task; if it did not, the worker would never return and the lock would
                        // never be freed.
                        MainThreadRunner.runOnUiThread(add("ui"));
                        order.add("worker");
                    }
                });
            }
        });
        worker.start();
        while (!holding.get()) {
            Thread.sleep(5);
        }
        // This call returns only after the worker releases the lock, so "main" is recorded last.
        MainThreadRunner.runSynchronously(add("main"));
        worker.join(3000);
        assertFalse(worker.isAlive());
        assertEquals(Arrays.asList("ui", "worker", "main"), order);
    }
}
