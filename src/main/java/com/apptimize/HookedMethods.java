package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Numbers the hooked methods: the bridge is given a method's number when it installs the hook,
 * and passes it back with each call.
 */
class HookedMethods {
    private static final List<Method> methods = new ArrayList<Method>();

    /** The number of the method, given on its first registration. */
    static synchronized long register(Method method) {
        int index = methods.indexOf(method);
        if (index < 0) {
            methods.add(method);
            index = methods.size() - 1;
        }
        return index;
    }

    static synchronized Method byNumber(long number) {
        return methods.get((int) number);
    }
}
