package com.apptimize;

import java.lang.reflect.Method;

/** Hands the calls of a hooked fragment or dialog method to the {@link ListenerRegistry}. */
class ObjectHook extends MethodListener {
    static final int SHOWN = 0;
    static final int REMOVED = 1;
    static final int BOUND = 2;

    private final ListenerRegistry registry;
    private final int kind;

    ObjectHook(ListenerRegistry registry, int kind) {
        this.registry = registry;
        this.kind = kind;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args, Object origCallable) {
        registry.onHooked(kind, target);
    }
}
