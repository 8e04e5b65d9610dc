/*
 * Serializes work across threads with one ownership token and hands tasks to the Android main
 * thread. runReentrant lets one thread at a time own the runner and counts its nested calls in
 * nestingDepth. When the outermost call ends, it runs the deferred list, clears ownerThreadId and
 * wakes waiters. postAndWait queues a PendingTask, posts drainRunnable to the main looper and
 * blocks until the task's done flag is set, which drainPendingTasks does. ownerThreadId,
 * nestingDepth and both lists are guarded by lock, and each PendingTask's done flag by the task
 * itself.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class MainThreadRunner {
    private Looper mainLooper;
    private long mainThreadId;
    private final Object lock;

    /**
     * Id of the owning thread, or null when the runner is free.
     */
    private Long ownerThreadId;
    /**
     * Number of active runReentrant calls on the owning thread; ownership is released only when
     * this returns to 0.
     */
    private int nestingDepth;

    /**
     * Tasks from other threads awaiting the main thread, taken first in first out; each caller
     * blocks on its own entry.
     */
    private final LinkedList<PendingTask> pendingTasks;
    /**
     * Tasks queued by enqueueDeferred, run through postAndWait when the outermost runReentrant
     * call finishes.
     */
    private final List<Runnable> deferredTasks;
    private Runnable drainRunnable;

    /**
     * Built in the static initializer, so every static entry point shares one runner bound to the
     * main looper.
     */
    static MainThreadRunner instance;

    private MainThreadRunner() {
        mainLooper = Looper.getMainLooper();
        mainThreadId = mainLooper.getThread().getId();

        lock = new Object();
        ownerThreadId = null;
        nestingDepth = 0;
        pendingTasks = new LinkedList<PendingTask>();
        deferredTasks = new LinkedList<Runnable>();
        drainRunnable = new PendingTasksDrainer(this);
    }

    static {
        logTag = MainThreadRunner.class.getSimpleName();
        instance = new MainThreadRunner();
    }

    /**
     * Unlike the other entry points, this touches neither the ownership token nor the queues.
     */
    public static void runInBackground(Runnable task) {
        TaggedRunner.run(logTag, new RunnableWrapper(task));
    }

    public static void runSynchronously(Runnable task) {
        instance.runReentrant(task);
    }

    public static void runOnUiThread(Runnable task) {
        instance.postAndWait(task);
    }

    public static void enqueueDeferred(Runnable task) {
        instance.addDeferred(task);
    }

    /**
     * Waits until the runner is free or already owned by the caller, takes ownership, then moves
     * it to a new thread before starting that thread. Setting the new id before start leaves no
     * gap in which another thread could claim it; nothing in this method releases ownership.
     */
    final void runOnNewThread(Runnable task) {
        long currentThreadId = Thread.currentThread().getId();

        // wait until no other thread owns the lock, then claim it
        synchronized(lock) {
            // Loops because notifyAll wakes every waiter, and another one may claim ownership
            // first.
            while(ownerThreadId != null && ownerThreadId != currentThreadId) {
                try {
                    lock.wait();
                } catch(InterruptedException e) {
                    if(Apptimize.flag) {
                        break;
                    }
                }
            }

            ownerThreadId = currentThreadId;
            // A non-zero depth means a runReentrant call is still active on this thread when
            // ownership is about to move, and that is logged as an error.
            if(nestingDepth > 0) Logger.errorAlways(logTag, strings[1]);
        }

        Thread newThread = new Thread(new ThreadTask(this, task));

        synchronized(lock) {
            ownerThreadId = newThread.getId();
        }

        newThread.start();
    }

    final void runReentrant(Runnable task) {
        boolean ownedByCurrentThread = false;
        long currentThreadId = Thread.currentThread().getId();

        // Each pass either claims ownership, runs the task and ends, or waits once on lock and
        // tries again. With one nested call, the depth goes 1, 2, 1, 0, and deferred tasks run and
        // ownership is released only at 0.
        while(task != null) {
            try {
                // claim ownership if nobody holds it or we already do
                synchronized(lock) {
                    if(ownerThreadId == null || ownerThreadId == currentThreadId) {
                        ownerThreadId = currentThreadId;
                        ownedByCurrentThread = true;
                        nestingDepth++;
                    }
                }

                // run any remaining tasks in the pending list on the main thread
                if(mainThreadId == currentThreadId) {
                    drainPendingTasks();
                }

                if(ownedByCurrentThread) {
                    task.run();
                    task = null;
                }
                else {
                    // another thread has this currently, so block until we can get in
                    synchronized(lock) {
                        // Rechecked under the lock because ownership may have been released since
                        // the claim attempt; without this check the wait could miss the notify.
                        if (ownerThreadId != null && ownerThreadId != currentThreadId) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
            finally {
                // Since this is reentrant, only the outermost call releases ownership,
                // after running the deferred tasks.
                if (ownedByCurrentThread) {
                    boolean mustRelease = false;

                    // Deferred tasks run while ownership is still held. The release sits in an
                    // inner finally, so a failing deferred task still frees the runner and wakes
                    // waiters.
                    try {
                        synchronized (lock) {
                            nestingDepth--;

                            if (nestingDepth == 0) {
                                mustRelease = true;
                            }
                        }

                        if (mustRelease) {
                            // Tasks deferred during the drain are run too, since drainDeferred
                            // repeats until the list is empty.
                            drainDeferred();
                        }
                    } finally {
                        if (mustRelease) {
                            synchronized (lock) {
                                ownerThreadId = null;
                                lock.notifyAll();
                            }
                        }
                    }
                }
            }

            if (Apptimize.flag) {
                break;
            }
        }
    }

    /**
     * Removes one task at a time under lock and runs it outside the lock, so other threads can
     * keep queueing; returns once the list is empty.
     */
    final void drainPendingTasks() {
        PendingTask task = null;

        do {
            // synchronized, since other threads add to the pending list
            synchronized(lock) {
                if(!pendingTasks.isEmpty()) {
                    task = pendingTasks.removeFirst();
                }
                else {
                    task = null;
                }
            }

            if(task != null) {
                try {
                    TaggedRunner.run(logTag, task.runnable);
                }
                finally {
                    // done is set in finally so the caller blocked in postAndWait is released even
                    // if the task throws. notify is enough because only that caller waits on the
                    // task.
                    synchronized(task) {
                        task.done = true;
                        task.notify();
                    }
                }
            }
        }
        while(task != null);
    }

    /**
     * Each deferred task goes through postAndWait, so it runs on the main thread, and this call
     * blocks until that task has run.
     */
    private void drainDeferred() {
        Runnable runnable = null;

        do {
            synchronized(lock) {
                if(!deferredTasks.isEmpty()) {
                    runnable = deferredTasks.get(0);
                    deferredTasks.remove(0);
                }
                else {
                    runnable = null;
                }
            }

            if(runnable != null) {
                postAndWait(runnable);
            }
        }
        while(runnable != null);
    }

    private void postAndWait(Runnable task) {
        // On the main thread the task runs inline, because waiting for the main looper from the
        // main thread would never return.
        if(AppUtils.isOnMainThread()) {
            task.run();
        }
        else {
            PendingTask pendingTask = new PendingTask(task);

            synchronized(lock) {
                pendingTasks.addLast(pendingTask);
                // Wakes a main thread waiting in runReentrant, so it loops and drains this task.
                lock.notifyAll();
            }

            // A new Handler on the main looper posts drainRunnable once for every queued task.
            new Handler(mainLooper).post(drainRunnable);

            synchronized(pendingTask) {
                try {
                    // The done flag is checked under the task's lock, so a notify that comes
                    // before the wait is not lost, and spurious wakeups loop back.
                    while(!pendingTask.done) {
                        pendingTask.wait();
                    }
                }
                catch(InterruptedException e) {
                    // On interrupt the error is logged and the method returns, although the task
                    // may still be queued or running.
                    Logger.errorLocalWithThrowable(logTag, strings[0], e);
                }
            }
        }
    }

    /**
     * This only queues the task; it runs when the outermost runReentrant call finishes.
     */
    private void addDeferred(Runnable task) {
        synchronized(lock) {
            deferredTasks.add(task);
            lock.notifyAll();
        }
    }

    private static final String[] strings;
    static final String logTag;
    static {
        String[] decodedStrings = new String[2];
        int i = 0;
        for (String decoded : new String[] {
                "",
                "",
        }) {
            final char[] data = decoded.toCharArray();

            // each character is XORed with a key that cycles every five characters
            final int dataLen = data.length;
            int j = 0;
            while (j < dataLen) {
                int key;
                switch (j % 5) {
                    case 0:  key = 15;  break;
                    case 1:  key = 83;  break;
                    case 2:  key = 94;  break;
                    case 3:  key = 90;  break;
                    default: key = 112; break;
                }
                data[j] ^= key;
                j++;
            }
            String decodedString = new String(data).intern();
            decodedStrings[i++] = decodedString;
        }
        strings = decodedStrings;
    }
}
