package com.apptimize;

/**
 * Stand-in for the device's older native hooking bridge, which this build does not have: like
 * {@link ModernBridge} it never starts, so the hook manager stays off.
 */
class LegacyBridge extends ModernBridge {
    LegacyBridge(Class<?> bridgeClass, EvalContext context) {
        super(bridgeClass, context);
    }
}
