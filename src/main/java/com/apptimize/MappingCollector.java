/*
 * Collects name-keyed entries, mapping ids and sinks from the targets of the mapping that the
 * experiment filter has selected, writing into caller-supplied collections. Each target is gated
 * by the config filter: failed means it is dropped silently, and neither matched nor undecided
 * means it is logged and skipped. Only matched or undecided mappings are recorded. setConfigFilter
 * and setExperimentFilter must be called before visiting, since both fields are used without null
 * checks.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

class MappingCollector extends SnapshotVisitor {

    private static final String[] strings;
    private final Map<String, RawState> entriesByName;
    private final Map<String, Long> idsByName;
    private final List<ScreenConfig> sinks;
    private ConfigFilter configFilter;
    private ExperimentTypeFilter experimentFilter;
    private final EvalContext context;
    
    public MappingCollector(Map<String, RawState> states, Map<String, Long> ids, List<ScreenConfig> screens, EvalContext environment) {
        entriesByName = states;
        idsByName = ids;
        sinks = screens;
        context = environment;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        if (!configFilter.isMatched() && !configFilter.isUndecided()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[1] + mapping.getLabel());
        }
        if (!configFilter.isFailed()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[0] + mapping.getLabel());
        }

        return true;
    }

    @Override
    public boolean collectTarget(Target target) {
        if (experimentFilter.getCurrent() != null) {
            recordEntry(experimentFilter.getCurrent(), target);
        }
        return true;
    }

    /**
     * Failure is checked first, so a failed mapping produces no message at all.
     */
    private void recordEntry(Mapping mapping, Target instance) {
        boolean flag = BaseEvent.flag;
        if (configFilter.isFailed()) {
            return;
        }

        if (!configFilter.isMatched() && !configFilter.isUndecided()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[5] + mapping.getLabel());
            return;
        }

        if (instance instanceof RawState) {
            RawState entry = (RawState) instance;
            String uri = entry.getName();

            // Duplicates are only logged at debug level, with no error report, and the later
            // target replaces the earlier one.
            if (entriesByName.containsKey(uri)) {
                if (entry instanceof CodeBlockState) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[3] + VarKeyFormatter.format(uri) + strings[6]);
                }
                if (!(entry instanceof CodeBlockState) || flag) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[2] + VarKeyFormatter.format(uri) + strings[4]);
                }
            }
            entriesByName.put(uri, entry);
            idsByName.put(uri, mapping.getId());
            // Without BaseEvent.flag, a RawState target never contributes a sink. With the flag
            // set, it also adds one when it is a SinkTarget.
            if (!flag) {
                return;
            }
        }
        if (instance instanceof SinkTarget) {
            sinks.add(((SinkTarget) instance).getSink());
        }
    }

    /**
     * Stores the filter and returns it, so the assignment can be chained.
     */
    static ExperimentTypeFilter setExperimentFilter(MappingCollector collector, ExperimentTypeFilter experimentFilter) {
        collector.experimentFilter = experimentFilter;
        return experimentFilter;
    }

    static ConfigFilter setConfigFilter(MappingCollector collector, ConfigFilter configFilter) {
        collector.configFilter = configFilter;
        return configFilter;
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }
}
