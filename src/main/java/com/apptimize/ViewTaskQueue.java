package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the view work on the main thread, tied to the activity that is current.
 * {@link #post} runs a task later on the main thread; {@link #enqueue} adds it to the pending
 * tasks, which {@link #drain} (or {@link #flush}) runs in order.
 */
public class ViewTaskQueue {
    public static int flag;

    /** Executor for work handed off the main thread. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler handler;
    private final List<Runnable> pending = new ArrayList<>();
    private final Map<View, ListenerRegistration> registrations = new WeakHashMap<>();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public ViewTaskQueue() {
        this(new Handler(Looper.getMainLooper()));
    }

    public ViewTaskQueue(Handler handler) {
        this.handler = handler;
    }

    public boolean isMainThread() {
        return handler.getLooper().getThread() == Thread.currentThread();
    }

    public void checkThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("not on the main thread: " + Thread.currentThread().getName());
        }
    }

    public void checkActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("no activity");
        }
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    /** Runs the task on the main thread with the activity that is current then, if any. */
    public void postForActivity(ActivityCallback task) {
        post(new ActivityRunnable(this, task, getActivity()));
    }

    public void enqueue(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
    }

    /** Runs the pending tasks now; main thread only. */
    public void drain() {
        checkThread();
        while (true) {
            Runnable next;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
                next = pending.remove(0);
            }
            next.run();
        }
    }

    /** Runs the pending tasks now when on the main thread, else as soon as the main thread can. */
    public void flush() {
        if (isMainThread()) {
            drain();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    drain();
                }
            });
        }
    }

    public synchronized void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public synchronized void detach(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    public synchronized Activity getActivity() {
        return current.get();
    }

    public synchronized void register(View view, ListenerRegistration registration) {
        registrations.put(view, registration);
    }

    public synchronized ListenerRegistration getRegistration(View view) {
        return registrations.get(view);
    }
}
