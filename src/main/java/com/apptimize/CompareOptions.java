package com.apptimize;

/**
 * How two {@link Version}s are compared.
 */
final class CompareOptions {

    /**
     * Whether a component that only one of the two versions has is left out of the comparison;
     * otherwise the version lacking it counts as the lower one.
     */
    final boolean ignoreMissingComponents;

    CompareOptions() {
        this.ignoreMissingComponents = true;
    }
}
