package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a snapshot for one handler. Each element is first shown to the filters, which keep the state of the walk
 * (where it is, whether the element applies), then to the handler, which reads the filters to decide what to do.
 */
class SimpleVisitor extends SnapshotVisitor {

    private final SnapshotVisitor handler;
    private final List<SnapshotVisitor> filters = new ArrayList<SnapshotVisitor>();

    SimpleVisitor(SnapshotVisitor handler) {
        this.handler = handler;
    }

    SimpleVisitor addFilter(SnapshotVisitor filter) {
        filters.add(filter);
        return this;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        boolean goOn = true;
        for (SnapshotVisitor filter : filters) {
            goOn &= filter.handleInstance(values);
        }
        return handler.handleInstance(values) && goOn;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        boolean goOn = true;
        for (SnapshotVisitor filter : filters) {
            goOn &= filter.checkRequirements(mapping);
        }
        return handler.checkRequirements(mapping) && goOn;
    }

    @Override
    public boolean collectTarget(Target target) {
        boolean goOn = true;
        for (SnapshotVisitor filter : filters) {
            goOn &= filter.collectTarget(target);
        }
        return handler.collectTarget(target) && goOn;
    }

    @Override
    public boolean onEvent(Event event) {
        boolean goOn = true;
        for (SnapshotVisitor filter : filters) {
            goOn &= filter.onEvent(event);
        }
        return handler.onEvent(event) && goOn;
    }

    @Override
    public boolean onRunEvent(RunEvent event) {
        boolean goOn = true;
        for (SnapshotVisitor filter : filters) {
            goOn &= filter.onRunEvent(event);
        }
        return handler.onRunEvent(event) && goOn;
    }
}
