package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the hooked stack-trace methods: removes the frames of the hook dispatch, so that code
 * reading its own stack sees the stack it would have without the hook.
 */
class StackTraceHandler implements MethodHandler {
    private static final String[] DISPATCH_CLASSES = {
            CallForwarder.class.getName(),
            MethodHookManager.class.getName(),
            ProxyInvocation.class.getName(),
            TaggedRunner.class.getName()
    };

    @Override
    public Object handle(Method method, Object obj, Object result) {
        if (!(result instanceof StackTraceElement[])) {
            return result;
        }
        List<StackTraceElement> kept = new ArrayList<StackTraceElement>();
        for (StackTraceElement element : (StackTraceElement[]) result) {
            if (!isDispatchFrame(element)) {
                kept.add(element);
            }
        }
        return kept.toArray(new StackTraceElement[0]);
    }

    private static boolean isDispatchFrame(StackTraceElement element) {
        for (String name : DISPATCH_CLASSES) {
            if (name.equals(element.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
