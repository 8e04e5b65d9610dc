package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the named bridges of the components whose state is kept in step across processes, and
 * passes their events to the inter-process channel.
 */
public class SyncRegistry {
    static int flag;

    private static final String TAG = SyncRegistry.class.getSimpleName();

    private final TaskRunner runner;
    private final Map<String, EventBridge> bridges = new HashMap<String, EventBridge>();
    private MessengerChannel channel;

    public SyncRegistry(TaskRunner runner) {
        this.runner = runner;
    }

    public synchronized void register(String name, EventBridge bridge) {
        bridges.put(name, bridge);
    }

    public synchronized EventBridge getBridge(String name) {
        return bridges.get(name);
    }

    /** Sets the channel to the other processes of the app. */
    public synchronized void setChannel(MessengerChannel channel) {
        this.channel = channel;
    }

    /** True when events are passed to other processes. */
    public synchronized boolean isEnabled() {
        return channel != null;
    }

    /** True in the process that hosts the channel's hub. */
    public synchronized boolean isPrimary() {
        return channel instanceof MessengerSyncChannel;
    }

    /** Waits until the work posted so far has run. */
    public void flush() {
        runner.flush();
    }

    /** True when no posted work is waiting. */
    public boolean isEmpty() {
        return runner.isIdle();
    }

    /** Logs a warning when called off the worker thread. */
    public void checkThread() {
        if (!runner.isWorkerThread()) {
            Logger.warning(TAG, Thread.currentThread().getName());
        }
    }

    /** Passes an event of the named bridge, with the state checksum after it, to the other processes. */
    void publish(String name, String event, long checksum, Object[] args) {
        MessengerChannel target;
        synchronized (this) {
            target = channel;
        }
        if (target != null) {
            target.publishEvent(name, event, checksum, args);
        }
    }

    /** Tells the other processes the named bridge's state checksum. */
    void sync(String name, long checksum) {
        MessengerChannel target;
        synchronized (this) {
            target = channel;
        }
        if (target != null) {
            target.broadcastUpdate(name, checksum);
        }
    }

    /** Reports an error through the runner. */
    void report(ErrorCode code, Object details) {
        runner.report(code, details);
    }
}
