package com.apptimize;

import java.lang.reflect.Method;

/**
 * Self-test hook on a GregorianCalendar setter reached from another calendar method: shows that
 * hooks fire for calls made inside the framework too.
 */
class CalendarChangeHook extends MethodListener {
    @Override
    void onInvoke(Method method, Object obj, Object[] args, Object result) {
        MethodHookManager.calendarHookFired = true;
        MethodHookManager.innerCallHookFired = true;
    }
}
