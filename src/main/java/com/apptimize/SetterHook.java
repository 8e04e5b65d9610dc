package com.apptimize;

import java.lang.reflect.Method;

/** Hands the calls of a hooked property setter to the {@link ViewHelper}. */
class SetterHook extends MethodListener {
    private final ViewHelper helper;

    SetterHook(ViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args, Object origCallable) {
        helper.onSetterCalled(target, method);
    }
}
