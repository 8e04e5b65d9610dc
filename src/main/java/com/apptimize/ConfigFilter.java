package com.apptimize;

import java.util.List;

/**
 * Keeps, during a walk, how the targeting conditions of the current experiment and of the current variant turn
 * out for the device: matched (all true), undecided (none false, some could not be evaluated) or failed.
 */
class ConfigFilter extends SnapshotVisitor {

    private final RequestContext context;
    private Boolean experimentResult = Boolean.TRUE;
    private Boolean variantResult = Boolean.TRUE;

    ConfigFilter(RequestContext context) {
        this.context = context;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        experimentResult = evaluate(mapping.getConditions());
        variantResult = Boolean.TRUE;
        return true;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        variantResult = evaluate(values.getConditions());
        return true;
    }

    private Boolean evaluate(List<ConditionRule> conditions) {
        Boolean result = Boolean.TRUE;
        if (conditions == null) {
            return result;
        }
        for (ConditionRule condition : conditions) {
            Boolean outcome = condition.evaluate(context);
            if (outcome == null) {
                result = null;
            } else if (!outcome) {
                return Boolean.FALSE;
            }
        }
        return result;
    }

    private Boolean current() {
        if (Boolean.FALSE.equals(experimentResult) || Boolean.FALSE.equals(variantResult)) {
            return Boolean.FALSE;
        }
        if (experimentResult == null || variantResult == null) {
            return null;
        }
        return Boolean.TRUE;
    }

    /**
     * @return true when every condition met so far holds
     */
    boolean isMatched() {
        return Boolean.TRUE.equals(current());
    }

    /**
     * @return true when no condition met so far fails but some could not be evaluated
     */
    boolean isUndecided() {
        return current() == null;
    }

    /**
     * @return true when a condition met so far fails
     */
    boolean isFailed() {
        return Boolean.FALSE.equals(current());
    }
}
