package com.apptimize;

/**
 * Base of the visitors that walk a snapshot's contents. Each callback returns {@code true}
 * to go on with the walk; by default every element is passed over.
 */
abstract class SnapshotVisitor {

    public boolean handleInstance(InstanceValues values) {
        return true;
    }

    public boolean checkRequirements(Mapping mapping) {
        return true;
    }

    public boolean collectTarget(Target target) {
        return true;
    }

    public boolean onEvent(Event event) {
        return true;
    }

    public boolean onRunEvent(RunEvent event) {
        return true;
    }
}
