package com.apptimize;

import java.util.List;
import java.util.Map;

class MappingCollector extends SnapshotVisitor {

    private static final String[] strings;
    private final Map<String, RawState> entriesByName;
    private final Map<String, Long> timestamps;
    private final List<ScreenConfig> sinks;
    private ConfigFilter policy;
    private ExperimentTypeFilter provider;
    private final EvalContext context;
    
    public MappingCollector(Map<String, RawState> iterate, Map<String, Long> knownIds, List<ScreenConfig> currentInstances, EvalContext set) {
        entriesByName = iterate;
        timestamps = knownIds;
        sinks = currentInstances;
        context = set;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        if (!policy.isMatched() && !policy.isUndecided()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[1] + mapping.getLabel());
        }
        if (!policy.isFailed()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[0] + mapping.getLabel());
        }

        return true;
    }

    @Override
    public boolean collectTarget(Target target) {
        if (provider.getCurrent() != null) {
            recordEntry(provider.getCurrent(), target);
        }
        return true;
    }

    private void recordEntry(Mapping mapping, Target instance) {
        boolean flag = BaseEvent.flag;
        if (policy.isFailed()) {
            return;
        }

        if (!policy.isMatched() && !policy.isUndecided()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[5] + mapping.getLabel());
            return;
        }

        if (instance instanceof RawState) {
            RawState entry = (RawState) instance;
            String uri = entry.getName();

            if (entriesByName.containsKey(uri)) {
                if (entry instanceof CodeBlockState) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[3] + VarKeyFormatter.format(uri) + strings[6]);
                }
                if (!(entry instanceof CodeBlockState) || flag) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[2] + VarKeyFormatter.format(uri) + strings[4]);
                }
            }
            entriesByName.put(uri, entry);
            timestamps.put(uri, mapping.getId());
            if (!flag) {
                return;
            }
        }
        if (instance instanceof SinkTarget) {
            sinks.add(((SinkTarget) instance).getSink());
        }
    }

    static ExperimentTypeFilter setProvider(MappingCollector collector, ExperimentTypeFilter provider) {
        collector.provider = provider;
        return provider;
    }

    static ConfigFilter setPolicy(MappingCollector collector, ConfigFilter policy) {
        collector.policy = policy;
        return policy;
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
