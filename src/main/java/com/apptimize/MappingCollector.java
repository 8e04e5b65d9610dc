package com.apptimize;

import java.util.List;
import java.util.Map;

class MappingCollector extends SnapshotVisitor {

    private static final String[] strings;
    private final Map<String, NamedTarget> entriesByName;
    private final Map<String, Long> timestamps;
    private final List<Sink> sinks;
    private CapturePolicy policy;
    private MappingProvider provider;
    private final SnapshotContext context;
    
    public MappingCollector(Map<String, NamedTarget> iterate, Map<String, Long> knownIds, List<Sink> currentInstances, SnapshotContext set) {
        entriesByName = iterate;
        timestamps = knownIds;
        sinks = currentInstances;
        context = set;
    }

    @Override
    public boolean checkRequirements(Mapping mapping) {
        if (!policy.isEnabled() && !policy.isForced()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[1] + mapping.getLabel());
        }
        if (!policy.isSkipped()) {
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
        if (policy.isSkipped()) {
            return;
        }

        if (!policy.isEnabled() && !policy.isForced()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[5] + mapping.getLabel());
            return;
        }

        if (instance instanceof NamedTarget) {
            NamedTarget entry = (NamedTarget) instance;
            String uri = entry.getName();

            if (entriesByName.containsKey(uri)) {
                if (entry instanceof NamedTargetVariant) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[3] + Target.describe(uri) + strings[6]);
                }
                if (!(entry instanceof NamedTargetVariant) || flag) {
                    Logger.debugAlways(SnapshotManager.TAG, strings[2] + Target.describe(uri) + strings[4]);
                }
            }
            entriesByName.put(uri, entry);
            timestamps.put(uri, mapping.getTimestamp());
            if (!flag) {
                return;
            }
        }
        if (instance instanceof SinkTarget) {
            sinks.add(((SinkTarget) instance).getSink());
        }
    }

    static MappingProvider setProvider(MappingCollector collector, MappingProvider provider) {
        collector.provider = provider;
        return provider;
    }

    static CapturePolicy setPolicy(MappingCollector collector, CapturePolicy policy) {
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
