/*
 * When run, registers the notifier's experiments-processed listener. It is added to the live
 * Apptimize instance if one exists, and it is also added to the static processedListeners
 * collection. Registration is skipped entirely when the guard's verbose log call returns true.
 */
package com.apptimize;

class RegistrationTask implements Runnable {
    final ProcessedNotifier notifier;

    RegistrationTask(ProcessedNotifier n) {
        this.notifier = n;
    }

    @Override
    public void run() {
        // A true result from the guard's log call ends the task before any registration; a null
        // guard never blocks it.
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, logKey)) {
            return;
        }

        // Registration with the instance happens only when one exists, but the static collection
        // below receives the listener in either case.
        if (null != Apptimize.instance) {
            Apptimize.instance.addOnExperimentsProcessedListener(notifier.listener);
        }

        Apptimize.processedListeners.add(notifier.listener);
    }

    private static final String logKey;
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the key with a five-value key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 99;
                    break;
            }
            // The key repeats every five characters, so index 6 uses the same key as index 1,
            // namely 50.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        logKey = new String(chars).intern();
    }
}
