/*
 * Collects the keys of visited run events into a set, which getKeys returns directly rather than
 * as a copy.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class RunKeyCollector extends SnapshotVisitor {

    private ConfigFilter configFilter;

    private VariantIdFilter variantFilter;

    /**
     * A HashSet, so a key seen on several runs is stored only once.
     */
    private final Set<String> keys = new HashSet<>();

    public RunKeyCollector() {
        super();
    }

    @Override
    public boolean onRunEvent(final RunEvent event) {
        // While the variant filter is forcing, only forced runs are counted. When BaseEvent.flag
        // is false, those runs return early and skip the config-filter check below.
        if (this.variantFilter.isForcing()) {
            if (!this.variantFilter.isForced()) {
                return true;
            }
            this.keys.add(event.getKey());
            if (!BaseEvent.flag) {
                return true;
            }
        }
        // Past the forcing branch, any run whose config filter has not failed is added; adding a
        // key that is already present changes nothing.
        if (!this.configFilter.isFailed()) {
            this.keys.add(event.getKey());
        }
        return true;
    }

    static VariantIdFilter setVariantFilter(final RunKeyCollector collector, final VariantIdFilter variantFilter) {
        collector.variantFilter = variantFilter;
        return variantFilter;
    }

    static ConfigFilter setConfigFilter(final RunKeyCollector collector, final ConfigFilter configFilter) {
        collector.configFilter = configFilter;
        return configFilter;
    }

    static Set<String> getKeys(final RunKeyCollector collector) {
        return collector.keys;
    }
}
