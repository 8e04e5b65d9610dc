package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ClassRegistry extends SnapshotVisitor {

    private final Map<Long, InstanceState> instancesById;
    private final Map<Long, InstanceState> currentInstances;
    private final Set<Long> knownIds;
    private final Map<String, NamedTarget> entriesByName;
    private final Map<String, Long> idsByName;
    private final List<Sink> sinks;
    private final SnapshotContext context;
    private InstanceValuesProvider source;
    private BooleanProvider enabled;

    public ClassRegistry(Map<Long, InstanceState> currentStates, Map<Long, InstanceState> freshInstances, Set<Long> knownInstances, Map<String, NamedTarget> entries, Map<String, Long> mappedInstances, List<Sink> sinks, SnapshotContext context) {
        this.instancesById = currentStates;
        this.currentInstances = freshInstances;
        this.knownIds = knownInstances;
        this.entriesByName = entries;
        this.idsByName = mappedInstances;
        this.sinks = sinks;
        this.context = context;
    }

    private void registerInstance(InstanceValues values) {
        InstanceState instance;
        InstanceState previous = instancesById.get(values.getId());

        if (previous != null) {
            instance = InstanceState.merge(values, previous);
            if (BaseEvent.flag) {
                instance = InstanceState.create(values);
            }
        } else {
            instance = InstanceState.create(values);
        }

        this.currentInstances.put(values.getId(), instance);
        this.knownIds.add(values.getId());
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        if (enabled.get().booleanValue()) {
            registerInstance(values);
        }
        return true;
    }

    private void recordEntry(InstanceValues values, Target instance) {
        boolean flag = BaseEvent.flag;
        if (instance instanceof NamedTarget) {
            NamedTarget entry = (NamedTarget) instance;
            String uri = entry.getName();
            boolean known = entriesByName.containsKey(uri);
            if (known) {
                if (entry instanceof NamedTargetVariant) {
                    Logger.warningAlways(SnapshotManager.TAG, strings[4] + Target.describe(uri));
                }
                if (!(entry instanceof NamedTargetVariant) || flag) {
                    Logger.warningAlways(SnapshotManager.TAG, strings[3] + Target.describe(uri));
                }
                context.getErrorTracker().report(ErrorCode.DUPLICATE_ENTRY);
            }
            if ((!known || flag) && idsByName.containsKey(uri)) {
                if (entry instanceof NamedTargetVariant) {
                    Logger.infoAlways(SnapshotManager.TAG, strings[0] + Target.describe(uri) + strings[1]);
                }
                if (!(entry instanceof NamedTargetVariant) || flag) {
                    Logger.infoAlways(SnapshotManager.TAG, strings[2] + Target.describe(uri) + strings[5]);
                }
            }

            this.entriesByName.put(uri, entry);
            this.idsByName.put(uri, values.getId());
            if (!flag) {
                return;
            }
        }
        if (instance instanceof SinkTarget) {
            sinks.add(((SinkTarget) instance).getSink());
        }
    }

    @Override
    public boolean collectTarget(Target instance) {
        if (source.getCurrent() == null) {
            return super.collectTarget(instance);
        }
        if (enabled.get().booleanValue()) {
            recordEntry(source.getCurrent(), instance);
        }
        return super.collectTarget(instance);
    }

    static InstanceValuesProvider setSource(ClassRegistry registry, InstanceValuesProvider source) {
        registry.source = source;
        return source;
    }

    static BooleanProvider setEnabled(ClassRegistry registry, BooleanProvider enabled) {
        registry.enabled = enabled;
        return enabled;
    }

    private static final String[] strings;

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 67;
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
                decode("")
        };
    }
}
