/*
 * Reads the provider's integer variable, with its default and options, through
 * Apptimize.getVarValue and stores a non-null result in the shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads an integer variable on the main thread.
 */
class IntVariableLookup implements Runnable {
    final IntVariableProvider provider;
    final AtomicInteger out;

    IntVariableLookup(IntVariableProvider provider, AtomicInteger out) {
        this.provider = provider;
        this.out = out;
    }

    @Override
    public void run() {
        // When the guard exists and its log call returns true, nothing is read and out keeps its
        // earlier value.
        if (Apptimize.guard == null
                || !Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, provider.varName)) {
            ApptimizeVar<Integer> var = ApptimizeVar.createInteger(provider.varName, provider.defaultValue);
            Integer value = Apptimize.getVarValue(var, provider.options);
            if (value != null) {
                out.set(value);
            }
        }
    }
}
