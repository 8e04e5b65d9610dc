package com.apptimize;

import java.lang.reflect.Method;

/**
 * The device's native method-hooking bridge, loaded at run time.
 */
interface HookBridge {
    /** Starts the bridge; false when hooking cannot be used. */
    boolean start(boolean softReboot);

    /** Checks that installed hooks are called. */
    boolean verify();

    /** Hooks a method so that its calls go through CallForwarder. */
    void install(Method method, int strictParamCount, boolean requiresSpecificReturnType);

    boolean supportsPrimaryAbi();

    boolean supportsSecondaryAbi();

    boolean supportsTertiaryAbi();
}
