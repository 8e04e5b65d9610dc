/*
 * Completes the experiment-list record builder with a concrete class; self() hands back this same
 * instance.
 */
package com.apptimize;

/** The plain {@link ExperimentListRecordBuilder}. */
final class DefaultExperimentListRecordBuilder extends ExperimentListRecordBuilder<DefaultExperimentListRecordBuilder> {
    DefaultExperimentListRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls keep this concrete class.
     */
    @Override
    protected DefaultExperimentListRecordBuilder self() {
        return this;
    }
}
