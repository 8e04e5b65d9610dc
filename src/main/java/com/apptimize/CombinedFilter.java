package com.apptimize;

/**
 * Tells whether the current variant applies to the device: while variants are forced, the forced ones do;
 * otherwise the one the user is placed in, when its conditions hold.
 */
class CombinedFilter extends SnapshotVisitor {

    VisitorFilter visitorFilter;
    ConfigFilter configFilter;
    VariantIdFilter variantFilter;

    boolean isEnabled() {
        if (variantFilter.isForcing()) {
            return variantFilter.isForced();
        }
        return configFilter.isMatched() && visitorFilter.isSelected();
    }
}
