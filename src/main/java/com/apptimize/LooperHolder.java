package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * A thread of its own with a looper, for handling messages from other processes.
 */
class LooperHolder {
    private final HandlerThread thread;

    private LooperHolder(HandlerThread thread) {
        this.thread = thread;
    }

    static LooperHolder create() {
        HandlerThread thread = new HandlerThread(LooperHolder.class.getSimpleName());
        thread.start();
        return new LooperHolder(thread);
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
