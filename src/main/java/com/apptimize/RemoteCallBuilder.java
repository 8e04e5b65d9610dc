package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of an object that other processes may call, by name, and makes the {@link RemoteCall}.
 */
class RemoteCallBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    RemoteCallBuilder(Object target) {
        this.target = target;
    }

    public RemoteCallBuilder register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    public RemoteCall build(SyncRegistry registry) {
        return new RemoteCall(target, target.getClass().getName(), methods, registry);
    }
}
