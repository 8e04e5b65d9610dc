/*
 * Applies the offline flag held by the owning ModeSwitchTask to Apptimize's shared static state.
 * After an optional verbose log through the guard, it logs which mode is being set. It then passes
 * the mode to the connectivity object if one exists, or otherwise records it in
 * Apptimize.offlineMode. Finally it disables or enables the running instance's message channel to
 * match. Running it again with the same mode repeats every step.
 */
package com.apptimize;

class SetOfflineModeTask implements Runnable {
    private static final String[] STRINGS;

    static {
        final String[] encoded = { "", "", "" };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    final ModeSwitchTask owner;

    SetOfflineModeTask(ModeSwitchTask owner) {
        this.owner = owner;
    }

    // Decodes a string stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean flag = Apptimize.flag;
        if (Apptimize.guard != null) {
            // A true result from the guard ends the task before any state is touched; what that
            // result means is decided by the guard.
            if (Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, STRINGS[0])) {
                return;
            }
        }
        if (owner.mode) {
            Logger.infoAlways(Apptimize.logTag, STRINGS[2]);
            if (flag) {
                Logger.infoAlways(Apptimize.logTag, STRINGS[1]);
            }
        } else {
            Logger.infoAlways(Apptimize.logTag, STRINGS[1]);
        }
        // With a connectivity object present the mode goes only to it; the static offlineMode
        // field is set only when no connectivity object exists.
        if (Apptimize.connectivity != null) {
            Apptimize.connectivity.setOffline(owner.mode);
            if (flag) {
                Apptimize.offlineMode = owner.mode;
            }
        } else {
            Apptimize.offlineMode = owner.mode;
        }
        // Either a missing instance or a missing channel skips this step. Offline mode true
        // disables the channel, and false re-enables it.
        if (Apptimize.instance != null) {
            ApptimizeMessageChannel channel = Apptimize.instance.getChannel();
            if (channel != null) {
                channel.setDisabled(owner.mode);
            }
        }
    }
}
