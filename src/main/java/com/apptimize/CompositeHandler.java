/*
 * Passes each walk callback to two visitors and combines their continue flags. Both visitors are
 * always called, even when the first asks to stop, and the walk goes on only if both return true.
 */
package com.apptimize;

/**
 * Shows every element of a walk to two handlers, the first before the second.
 */
class CompositeHandler extends SnapshotVisitor {

    private final SnapshotVisitor first;
    private final SnapshotVisitor second;

    CompositeHandler(SnapshotVisitor first, SnapshotVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        // Calling the second handler before the && stops short-circuiting from skipping it: if the
        // first returns false, the second still sees the values and the result is false.
        boolean goOn = first.handleInstance(values);
        return second.handleInstance(values) && goOn;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        boolean goOn = first.checkRequirements(mapping);
        return second.checkRequirements(mapping) && goOn;
    }

    @Override
    public boolean collectTarget(Target target) {
        boolean goOn = first.collectTarget(target);
        return second.collectTarget(target) && goOn;
    }

    @Override
    public boolean onEvent(Event event) {
        boolean goOn = first.onEvent(event);
        return second.onEvent(event) && goOn;
    }

    @Override
    public boolean onRunEvent(RunEvent event) {
        boolean goOn = first.onRunEvent(event);
        return second.onRunEvent(event) && goOn;
    }
}
