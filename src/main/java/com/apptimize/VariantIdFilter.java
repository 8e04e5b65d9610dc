package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, during a walk, whether the current variant is one the device is forced into. While any variant is
 * forced, only forced variants apply.
 */
class VariantIdFilter extends SnapshotVisitor {

    private final Set<Long> forcedIds;
    private Long currentId;

    VariantIdFilter(Set<Long> forcedIds) {
        this.forcedIds = forcedIds == null ? Collections.<Long>emptySet() : new HashSet<Long>(forcedIds);
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        currentId = null;
        return true;
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        currentId = values.getId();
        return true;
    }

    /**
     * @return true when variants are forced, so that only the forced ones apply
     */
    boolean isForcing() {
        return !forcedIds.isEmpty();
    }

    /**
     * @return true when the current variant is a forced one
     */
    boolean isForced() {
        return currentId != null && forcedIds.contains(currentId);
    }
}
