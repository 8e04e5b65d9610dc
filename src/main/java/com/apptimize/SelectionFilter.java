package com.apptimize;

/**
 * Keeps the variant the walk is in, or null between experiments.
 */
class SelectionFilter extends SnapshotVisitor {

    private InstanceValues current;

    @Override
    public boolean checkRequirements(Mapping mapping) {
        current = null;
        return true;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        current = values;
        return true;
    }

    InstanceValues getCurrent() {
        return current;
    }
}
