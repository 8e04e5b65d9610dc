/*
 * Resolves a double variable from its name, default and options, and puts the value into a shared
 * reference for the caller.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a double variable on the main thread.
 */
class DoubleValueLookup implements Runnable {
    final DoubleVariable variable;
    final AtomicReference<Double> result;

    DoubleValueLookup(DoubleVariable variable, AtomicReference<Double> result) {
        this.variable = variable;
        this.result = result;
    }

    @Override
    public void run() {
        // With a guard whose log call returns true, no lookup is done and the reference keeps
        // whatever it held.
        if (Apptimize.guard == null
                || !Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, variable.varName)) {
            // A fresh variable is built on each run from the stored name and default.
            ApptimizeVar<Double> var = ApptimizeVar.createDouble(variable.varName, variable.defaultValue);
            result.set(Apptimize.getVarValue(var, variable.options));
        }
    }
}
