package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in for the device's native hooking bridge, which this build does not have: it never
 * starts, so the hook manager stays off.
 */
class ModernBridge implements HookBridge {
    private static final String TAG = ModernBridge.class.getSimpleName();

    private final Class<?> bridgeClass;
    private final EvalContext context;

    ModernBridge(Class<?> bridgeClass, EvalContext context) {
        this.bridgeClass = bridgeClass;
        this.context = context;
    }

    @Override
    public boolean start(boolean softReboot) {
        Logger.debugLocal(TAG, bridgeClass.getName());
        return false;
    }

    @Override
    public boolean verify() {
        return false;
    }

    @Override
    public void install(Method method, int strictParamCount, boolean requiresSpecificReturnType) {
        // Numbered as the real bridge would, but no native hook is installed.
        HookedMethods.register(method);
    }

    @Override
    public boolean supportsPrimaryAbi() {
        return false;
    }

    @Override
    public boolean supportsSecondaryAbi() {
        return false;
    }

    @Override
    public boolean supportsTertiaryAbi() {
        return false;
    }
}
