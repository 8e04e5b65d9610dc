package com.apptimize;

import java.lang.reflect.Method;

/**
 * Self-test hook on HookTestTarget.a(String): a call with a string argument shows that hooked
 * calls reach their listeners.
 */
class StringArgHook extends MethodListener {
    @Override
    void onInvoke(Method method, Object obj, Object[] args, Object result) {
        if (args.length == 1 && args[0] instanceof String) {
            MethodHookManager.listenerHookFired = true;
        }
    }
}
