package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodBinder {

    private Map<String, Method> methods;
    private SyncedComponent target;
    private String name;

    /**
     * @param target SyncedComponent
     */
    public MethodBinder(SyncedComponent target) {
        this.target = target;
        this.name = target.getClass().getName();
        this.methods = new HashMap<>();
    }

    /**
     * @param name - class name
     * @return this
     */
    public MethodBinder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param method name
     * @param meth - method object
     * @return this
     */
    public MethodBinder registerMethod(String method, Method meth) {
        meth.setAccessible(true);
        methods.put(method, meth);
        return this;
    }

    /**
     *
     * @param stats - SyncRegistry
     * @return instance of EventBridge
     *         with specified target, stats, name, methods
     */
    public EventBridge bind(SyncRegistry stats) {
        EventBridge bridge = new EventBridge(target, stats, name, methods);
        stats.register(name, bridge);
        return bridge;
    }
}
