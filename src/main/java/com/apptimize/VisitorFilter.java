package com.apptimize;

/**
 * Keeps, during a walk of the full pipeline, whether the current variant is the one the user is placed in:
 * the variants of an experiment share the users by their weights, in order, and the visitor tells where the
 * user falls.
 */
class VisitorFilter extends SnapshotVisitor {

    PipelineVisitor visitor;

    private double bucket;
    private double weightSoFar;
    private boolean selected;

    @Override
    public boolean checkRequirements(Mapping mapping) {
        bucket = visitor.bucketFor(mapping);
        weightSoFar = 0;
        selected = false;
        return true;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        double start = weightSoFar;
        weightSoFar += values.getWeight();
        selected = bucket >= start && bucket < weightSoFar;
        return true;
    }

    /**
     * @return true when the user is placed in the current variant
     */
    boolean isSelected() {
        return selected;
    }
}
