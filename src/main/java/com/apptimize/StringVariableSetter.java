/*
 * Resolves a string variable from stored parameters and puts the result in a reference shared with
 * the caller.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableSetter implements Runnable {
    final AtomicReference returnValue;
    final StringVariableParams stringVariableParams;
    private static final String logMessage = "";

    StringVariableSetter(StringVariableParams stringVariableParams, AtomicReference returnValue) {
        this.stringVariableParams = stringVariableParams;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // The value is resolved only when no guard exists or the guard's log call returns false.
        // Otherwise returnValue keeps whatever it already held.
        if (Apptimize.guard == null
                || !Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, logMessage)) {
            ApptimizeVar<String> apptimizeVar =
                    ApptimizeVar.createString(stringVariableParams.varName, stringVariableParams.defaultValue);
            this.returnValue.set(Apptimize.getVarValue(apptimizeVar, stringVariableParams.options));
        }
    }
}
