package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The named methods of one component whose state is kept in step across processes: events sent
 * through it go to the other processes, and events that come from them are replayed on it.
 */
public class EventBridge {
    private static final String TAG = EventBridge.class.getSimpleName();

    private final SyncedComponent owner;
    private final SyncRegistry registry;
    private final String name;
    private final Map<String, Method> methods;

    public EventBridge(SyncedComponent owner, SyncRegistry registry, String name, Map<String, Method> methods) {
        this.owner = owner;
        this.registry = registry;
        this.name = name;
        this.methods = methods;
    }

    public SyncedComponent getOwner() {
        return owner;
    }

    /** Sends an event with the owner's state checksum after it. */
    public void emit(String event) {
        emit(event, owner.computeChecksum());
    }

    /** Sends an event, the checksum of the state after it and the arguments to replay it with. */
    public void emit(String event, long checksum, Object... args) {
        registry.publish(name, event, checksum, args);
    }

    /** Tells the other processes the owner's state checksum. */
    public void sync(long checksum) {
        registry.sync(name, checksum);
    }

    /**
     * Replays an event from another process on the owner and returns the owner's state checksum
     * after it.
     */
    public long replay(String event, Object[] args) {
        Method method = methods.get(event);
        if (method == null) {
            Logger.warning(TAG, name + " " + event);
        } else {
            try {
                method.invoke(owner, args == null ? new Object[0] : args);
            } catch (IllegalAccessException e) {
                registry.report(ErrorCode.REPLAY_FAILED, e);
            } catch (InvocationTargetException e) {
                registry.report(ErrorCode.REPLAY_FAILED, e.getCause());
            }
        }
        return owner.computeChecksum();
    }
}
