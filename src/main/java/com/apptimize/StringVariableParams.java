/*
 * Gets a string variable's value by seeding a holder with the default and handing the holder,
 * through a StringVariableSetter, to MainThreadRunner.runSynchronously.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableParams implements ResultSource<String> {

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableParams(final String defaultValue, final String varName, final ApptimizeOptions opts) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = opts;
    }

    @Override
    public String getResult() {
        // The AtomicReference is how the setter passes its result back; if it writes nothing,
        // defaultValue is returned.
        final AtomicReference<String> valRef = new AtomicReference<>(defaultValue);
        MainThreadRunner.runSynchronously(new StringVariableSetter(this, valRef));
        return valRef.get();
    }
}
