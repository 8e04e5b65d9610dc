package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls a registered method of an object: in the process that hosts the hub (or when there is no channel)
 * directly, from any other process by passing the call to the hub's process.
 */
class RemoteCall {
    private static final String TAG = RemoteCall.class.getSimpleName();
    private final Object target;
    private final String name;
    private final Map<String, Method> methods;
    private final SyncRegistry registry;

    RemoteCall(Object target, String name, Map<String, Method> methods, SyncRegistry registry) {
        this.target = target;
        this.name = name;
        this.methods = methods;
        this.registry = registry;
    }

    public void invoke(String method, Object... args) {
        if (registry.isEnabled() && !registry.isPrimary()) {
            registry.publish(name, method, 0L, args);
            return;
        }
        Method local = methods.get(method);
        if (local == null) {
            Logger.warning(TAG, name + " " + method);
            return;
        }
        try {
            local.invoke(target, args);
        } catch (IllegalAccessException e) {
            registry.report(ErrorCode.REPLAY_FAILED, e);
        } catch (InvocationTargetException e) {
            registry.report(ErrorCode.REPLAY_FAILED, e.getCause());
        }
    }
}
