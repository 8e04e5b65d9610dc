package com.apptimize;

/**
 * Keeps the experiment whose own (default) elements the walk is in; null once the walk is inside one of its
 * variants.
 */
class ExperimentTypeFilter extends SnapshotVisitor {

    private Mapping current;

    @Override
    public boolean checkRequirements(Mapping mapping) {
        current = mapping;
        return true;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        current = null;
        return true;
    }

    Mapping getCurrent() {
        return current;
    }
}
