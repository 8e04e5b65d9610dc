package com.apptimize;

import java.lang.reflect.Method;

/**
 * Self-test hook on a GregorianCalendar method: shows that hooks on framework methods fire.
 */
class CalendarGetHook extends MethodListener {
    @Override
    void onInvoke(Method method, Object obj, Object[] args, Object result) {
        MethodHookManager.calendarHookFired = true;
    }
}
