package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the hooked calls the hook manager dispatches: how often each method was called, with
 * how many arguments last, and how deep the dispatch is nested.
 */
class HookCallRecorder {
    private final String packageName;
    private final Map<Method, Integer> callCounts = new HashMap<Method, Integer>();
    private final Map<Method, Integer> argCounts = new HashMap<Method, Integer>();
    private int depth;

    private HookCallRecorder(String packageName) {
        this.packageName = packageName;
    }

    static HookCallRecorder create(Context context) {
        return new HookCallRecorder(context.getPackageName());
    }

    synchronized void recordCall(Method method, int argCount) {
        Integer count = callCounts.get(method);
        callCounts.put(method, count == null ? 1 : count + 1);
        argCounts.put(method, argCount);
        depth++;
    }

    synchronized void recordReturn() {
        if (depth > 0) {
            depth--;
        }
    }

    @Override
    public synchronized String toString() {
        return packageName + " " + callCounts + " " + argCounts;
    }
}
