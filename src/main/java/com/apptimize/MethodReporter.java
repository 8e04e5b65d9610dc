package com.apptimize;

import java.lang.reflect.Method;

/** Logs, in debug builds, which method changed a tracked property. */
public class MethodReporter {
    private static final String TAG = MethodReporter.class.getSimpleName();

    public static void report(ValueKey property, Method method) {
        Logger.debugAlways(TAG, property + " <- " + method.getDeclaringClass().getName() + "." + method.getName());
    }
}
