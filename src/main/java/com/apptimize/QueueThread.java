package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** The event queue's looper thread. */
class QueueThread extends HandlerThread {
    final EventQueue queue;

    QueueThread(EventQueue queue) {
        super(QueueThread.class.getSimpleName());
        this.queue = queue;
    }

    /** The thread's looper, once the thread has started it. */
    Looper awaitLooper() {
        return getLooper();
    }
}
