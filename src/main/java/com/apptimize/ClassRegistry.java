/*
 * Walks snapshot instances and their targets, building per-id instance state and name-keyed entry,
 * id and sink collections in maps and a list the caller passes in. The registry writes into those
 * caller-supplied collections directly. handleInstance creates or merges state for each instance.
 * collectTarget attributes each target to the instance currently selected by the source filter.
 * Both work only while the combined filter reports enabled. setSource and setEnabled must be
 * called before visiting starts, because both visit methods dereference those fields without a
 * null check.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ClassRegistry extends SnapshotVisitor {

    /**
     * Earlier states looked up by id; this map is only read here, and new states go to
     * currentInstances.
     */
    private final Map<Long, InstanceState> instancesById;
    private final Map<Long, InstanceState> currentInstances;
    private final Set<Long> knownIds;
    private final Map<String, RawState> entriesByName;
    private final Map<String, Long> idsByName;
    private final List<ScreenConfig> sinks;
    private final EvalContext context;
    private SelectionFilter source;
    private CombinedFilter enabled;

    public ClassRegistry(Map<Long, InstanceState> currentStates, Map<Long, InstanceState> freshInstances, Set<Long> knownInstances, Map<String, RawState> entries, Map<String, Long> mappedInstances, List<ScreenConfig> sinks, EvalContext context) {
        this.instancesById = currentStates;
        this.currentInstances = freshInstances;
        this.knownIds = knownInstances;
        this.entriesByName = entries;
        this.idsByName = mappedInstances;
        this.sinks = sinks;
        this.context = context;
    }

    /**
     * Without BaseEvent.flag, a known id gets the merge of the new values with its previous state.
     * With the flag set, the merged result is discarded and a fresh state is built instead.
     */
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

        // A repeated id in one pass overwrites the earlier state here, while knownIds, being a
        // set, keeps one entry.
        this.currentInstances.put(values.getId(), instance);
        this.knownIds.add(values.getId());
    }

    @Override
    public boolean handleInstance(InstanceValues values) {
        if (enabled.isEnabled()) {
            registerInstance(values);
        }
        return true;
    }

    /**
     * Entries are keyed by RawState name, and the last target seen for a name wins in both maps. A
     * duplicate name is logged and reported as DUPLICATE_ENTRY but still replaces the earlier
     * entry. A name that is new to entriesByName but already has an id in idsByName gets only an
     * info message. Without BaseEvent.flag, a RawState target stops after being recorded, so only
     * non-RawState SinkTargets add a sink. With the flag set, both log variants fire and sinks are
     * added as well.
     */
    private void recordEntry(InstanceValues values, Target instance) {
        boolean flag = BaseEvent.flag;
        if (instance instanceof RawState) {
            RawState entry = (RawState) instance;
            String uri = entry.getName();
            boolean known = entriesByName.containsKey(uri);
            if (known) {
                if (entry instanceof CodeBlockState) {
                    Logger.warningAlways(SnapshotManager.TAG, strings[4] + VarKeyFormatter.format(uri));
                }
                if (!(entry instanceof CodeBlockState) || flag) {
                    Logger.warningAlways(SnapshotManager.TAG, strings[3] + VarKeyFormatter.format(uri));
                }
                context.getErrorReporter().report(ErrorCode.DUPLICATE_ENTRY);
            }
            if ((!known || flag) && idsByName.containsKey(uri)) {
                if (entry instanceof CodeBlockState) {
                    Logger.infoAlways(SnapshotManager.TAG, strings[0] + VarKeyFormatter.format(uri) + strings[1]);
                }
                if (!(entry instanceof CodeBlockState) || flag) {
                    Logger.infoAlways(SnapshotManager.TAG, strings[2] + VarKeyFormatter.format(uri) + strings[5]);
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
        // A target with no current instance cannot be attributed to one, so it is passed on
        // without being recorded.
        if (source.getCurrent() == null) {
            return super.collectTarget(instance);
        }
        if (enabled.isEnabled()) {
            recordEntry(source.getCurrent(), instance);
        }
        return super.collectTarget(instance);
    }

    /**
     * Returns its argument so the assignment can be chained.
     */
    static SelectionFilter setSource(ClassRegistry registry, SelectionFilter source) {
        registry.source = source;
        return source;
    }

    static CombinedFilter setEnabled(ClassRegistry registry, CombinedFilter enabled) {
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
