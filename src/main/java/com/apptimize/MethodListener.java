package com.apptimize;

import java.lang.reflect.Method;

/**
 * Told of each call of a hooked method.
 */
abstract class MethodListener {
    static int flowFlag;
    static int flowCounter;

    /**
     * @param method the hooked method
     * @param obj    the object it was called on, null for a static method
     * @param args   the arguments of the call
     * @param result the result of the original call
     */
    abstract void onInvoke(Method method, Object obj, Object[] args, Object result);
}
