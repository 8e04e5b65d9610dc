/*
 * Produces an Integer by passing an AtomicInteger to an IntVariableLookup that runs through
 * MainThreadRunner.runSynchronously.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableProvider implements ResultSource<Integer> {
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntVariableProvider(int value, String variableName, ApptimizeOptions options) {
        this.defaultValue = value;
        this.varName = variableName;
        this.options = options;
    }

    public Integer getResult() {
        // Seeded with the default, so defaultValue is returned unless the lookup stores a
        // different value.
        final AtomicInteger out = new AtomicInteger(defaultValue);
        MainThreadRunner.runSynchronously(new IntVariableLookup(this, out));
        return out.get();
    }
}
