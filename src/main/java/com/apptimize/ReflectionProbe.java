/*
 * Registers a StackTraceHandler through MethodHookManager on a no-argument Throwable method named
 * by MethodHookManager.label and on a public no-argument Thread method named in the messages
 * table. Each lookup is separate, so a missing method logs a warning and the other is still tried.
 */
package com.apptimize;

public class ReflectionProbe {
    static final String tag;
    private static final String[] messages;

    static {
        tag = ReflectionProbe.class.getSimpleName();
        messages = new String[]{"", "", ""};
    }

    /**
     * Registers handlers on the reflected methods, logging a warning when a method cannot be found.
     */
    public static void checkReflection() {
        try {
            MethodHookManager.registerHandler(Throwable.class.getDeclaredMethod(MethodHookManager.label), new StackTraceHandler());
        } catch (NoSuchMethodException e) {
            Logger.warning(ReflectionProbe.tag, messages[2]);
        }

        try {
            MethodHookManager.registerHandler(Thread.class.getMethod(messages[1]), new StackTraceHandler());
        } catch (NoSuchMethodException e) {
            Logger.warning(ReflectionProbe.tag, messages[0]);
        }
    }
}
