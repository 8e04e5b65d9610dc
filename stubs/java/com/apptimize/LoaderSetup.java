package com.apptimize;

/**
 * Stand-in for the native loader preparation of the device build: there is nothing to prepare
 * without the native hooking libraries.
 */
class LoaderSetup {
    static void prepare(EvalContext context) {
        Logger.debugLocal(LoaderSetup.class.getSimpleName(), String.valueOf(context != null));
    }
}
