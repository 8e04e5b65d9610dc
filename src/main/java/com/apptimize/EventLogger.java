/*
 * Logs diagnostic messages while a snapshot visitor walks events, choosing each message from the
 * state of three filters that other code supplies through the static setters. The handlers read
 * those filters on every call and always return true, so nothing here stops the walk. Message text
 * comes from a table that the static initializer decodes once. Set the filters a handler reads
 * before events reach it, because the handlers dereference their filter fields without null
 * checks.
 */
package com.apptimize;

class EventLogger extends SnapshotVisitor {

    /**
     * Both handlers read this filter; they log only when it is neither matched nor undecided.
     */
    private ConfigFilter configFilter;

    /**
     * When this filter reports forced, a warning is added to the unmatched-config message, and
     * onRunEvent also writes its forced-variant message.
     */
    private VariantIdFilter variantFilter;

    /**
     * Checked last in onRunEvent; when it is enabled, the run event gets a third message with its
     * id and key.
     */
    private CombinedFilter combinedFilter;

    /**
     * Holds eight message fragments, filled in slot order by the static initializer and read by
     * fixed index in the handlers.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // The decoder is a small state machine: `next` chooses which case runs once the current
        // string is finished, and each case stores into `index` and then sets up the following
        // slot. With `next` starting at -1, the default case fills slot 0 and moves to case 0,
        // which fills slot 1, and so on until case 6 fills slot 7.
        String[] table = new String[8];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            // A one-character string goes straight to decoding; any other length first checks
            // whether decoding is already complete.
            if (length == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // Each character is XORed with one of five fixed keys, chosen by its
                        // position modulo 5, so positions 0 and 5 share a key.
                        switch (pos % 5) {
                            case 0:
                                key = 111;
                                break;
                            case 1:
                                key = 57;
                                break;
                            case 2:
                                key = 49;
                                break;
                            case 3:
                                key = 110;
                                break;
                            default:
                                key = 52;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        // Only one character is decoded per pass; control returns to the
                        // completeness check before the next one.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Interning makes equal decoded strings share a single instance.
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = table;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = table;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = table;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = table;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = table;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            // The static field sees the table only after all eight slots have been
                            // written.
                            strings = table;
                            break outer;
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    EventLogger() {
        super();
    }

    @Override
    public boolean onEvent(Event event) {
        // Logs only when the config filter has reached a decision and that decision is not a
        // match.
        if (!configFilter.isMatched() && !configFilter.isUndecided()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[7]);
        }
        return true;
    }

    @Override
    public boolean onRunEvent(RunEvent event) {
        if (!configFilter.isMatched() && !configFilter.isUndecided()) {
            // This message is assembled as fragment, key, fragment, id; the other two messages in
            // onRunEvent put the id before the key.
            Logger.verboseAlways(SnapshotManager.TAG, strings[5] + event.getKey() + strings[3] + event.getId());
            if (variantFilter.isForced()) {
                Logger.warningAlways(SnapshotManager.TAG, strings[0]);
            }
        }
        // When BaseEvent.flag is false, a forced variant returns right after its message, so that
        // event skips the combined-filter message below.
        if (variantFilter.isForced()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[6] + event.getId() + strings[4] + event.getKey());
            if (!BaseEvent.flag) {
                return true;
            }
        }
        if (combinedFilter.isEnabled()) {
            Logger.verboseAlways(SnapshotManager.TAG, strings[1] + event.getId() + strings[2] + event.getKey());
        }
        return true;
    }

    /**
     * Each setter stores the filter and returns the same object, so a caller can assign it and use
     * it in one expression.
     */
    static ConfigFilter setConfigFilter(EventLogger logger, ConfigFilter configFilter) {
        logger.configFilter = configFilter;
        return configFilter;
    }

    static VariantIdFilter setVariantFilter(EventLogger logger, VariantIdFilter variantFilter) {
        logger.variantFilter = variantFilter;
        return variantFilter;
    }

    static CombinedFilter setCombinedFilter(EventLogger logger, CombinedFilter combinedFilter) {
        logger.combinedFilter = combinedFilter;
        return combinedFilter;
    }
}
