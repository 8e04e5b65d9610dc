package com.apptimize;

import java.lang.reflect.Method;

/**
 * Decides the result of a hooked method's call in place of its listeners.
 */
interface MethodHandler {
    /**
     * @param method the hooked method
     * @param obj    the object it was called on
     * @param result the result of the original call
     * @return the result to give the caller
     */
    Object handle(Method method, Object obj, Object result);
}
