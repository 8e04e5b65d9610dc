/*
 * Reads a double-valued variable by running a DoubleValueLookup synchronously on the main thread.
 * The lookup writes into a shared AtomicReference that starts at defaultValue, so the default is
 * returned unless the lookup replaces it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariable implements ResultSource<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariable(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double getResult() {
        final AtomicReference<Double> result = new AtomicReference<Double>(defaultValue);
        MainThreadRunner.runSynchronously(new DoubleValueLookup(this, result));
        return result.get();
    }
}
