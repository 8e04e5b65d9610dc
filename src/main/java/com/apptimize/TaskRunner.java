package com.apptimize;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's background work on one worker thread, makes the timers that run on it, tells
 * the time, and reports errors.
 */
public class TaskRunner implements ErrorReporter {
    private static final String TAG = TaskRunner.class.getSimpleName();

    private final ScheduledExecutorService executor;
    private final AtomicInteger pendingCount = new AtomicInteger();
    private volatile Thread workerThread;

    public TaskRunner() {
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                workerThread = thread;
                return thread;
            }
        });
    }

    /** The current time in milliseconds. */
    public long now() {
        return System.currentTimeMillis();
    }

    /** A task that runs on the worker thread, at most one run queued at a time. */
    public DebouncedTask createTask(Runnable task) {
        return new DebouncedTask(executor, task);
    }

    /** A task that runs on the worker thread every period once started. */
    public PeriodicTask createPeriodicTask(Runnable task, Long lastRun) {
        return new PeriodicTask(executor, task, lastRun);
    }

    /** Runs the task on the worker thread after the tasks posted before it. */
    public void post(final Runnable task) {
        pendingCount.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    pendingCount.decrementAndGet();
                }
            }
        });
    }

    /** True when no posted task is waiting or running. */
    public boolean isIdle() {
        return pendingCount.get() == 0;
    }

    public boolean isWorkerThread() {
        return Thread.currentThread() == workerThread;
    }

    /** Waits until the tasks posted so far have run. Does not wait on the worker thread itself. */
    public void flush() {
        if (isWorkerThread()) {
            return;
        }
        // Tasks run in order, so this one completes after all those posted before it.
        Future<Long> marker = executor.submit(this::now);
        try {
            marker.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.warningWithThrowable(TAG, e.getMessage(), e.getCause());
        }
    }

    @Override
    public void report(ErrorCode code) {
        report(code, null);
    }

    @Override
    public void report(ErrorCode code, Object details) {
        report(code.name(), code.name(), details == null ? null : String.valueOf(details));
    }

    @Override
    public void report(String code, String message, String details) {
        ErrorParams params = new ErrorParams(this, code, details);
        Logger.errorLocal(TAG, message + " " + params);
    }
}
