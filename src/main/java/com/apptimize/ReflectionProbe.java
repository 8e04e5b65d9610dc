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
            MethodHooks.registerHandler(Throwable.class.getDeclaredMethod(MethodHooks.label), new HookHandler(null));
        } catch (NoSuchMethodException e) {
            SdkLog.warning(ReflectionProbe.tag, messages[2]);
        }

        try {
            MethodHooks.registerHandler(Thread.class.getMethod(messages[1]), new HookHandler(null));
        } catch (NoSuchMethodException e) {
            SdkLog.warning(ReflectionProbe.tag, messages[0]);
        }
    }
}
