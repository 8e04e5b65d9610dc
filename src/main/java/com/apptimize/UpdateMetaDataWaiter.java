/*
 * When the settings enable it, blocks the calling thread on Apptimize.metaDataLatch for the
 * request's timeout and logs when the wait starts and ends. A null timeout skips the wait, and an
 * interrupt ends the wait with a warning. After the wait, a latch still above zero triggers a
 * warning carrying the request's reason message. Apptimize.flag lets control fall through from
 * that branch to a final check, which runs on its own when waiting is disabled.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

/**
 * Waits for the metadata latch, up to the configured update timeout (at most 5 seconds),
 * and logs when the latch has not counted down.
 */
class UpdateMetaDataWaiter implements Runnable {
    final UpdateRequest request;

    UpdateMetaDataWaiter(UpdateRequest request) {
        this.request = request;
    }

    public void run() {
        // Read once, so every check below sees the same value.
        boolean flag = Apptimize.flag;
        // When waiting is disabled, control goes straight to the final checks, which only log.
        if (Apptimize.instance.getSettings().isMetaDataWaitEnabled()) {
            try {
                Long timeout = request.options.getUpdateMetaDataTimeout();
                if (timeout != null) {
                    // For example, a timeout of 0 or 12000 is logged and becomes 5000, while 3000
                    // is used as given.
                    if ((timeout <= 0) || (timeout > 5000L)) {
                        Logger.infoAlways(Apptimize.logTag, strings[5] + timeout + strings[7] + 5000L);
                        // hard limit of 5 seconds
                        timeout = 5000L;
                    }
                    Logger.debug(Apptimize.logTag, strings[1] + timeout + strings[3] + System.currentTimeMillis());
                    // The boolean that await returns is not used; the latch count is checked after
                    // the try block instead.
                    Apptimize.metaDataLatch.await(timeout, TimeUnit.MILLISECONDS);
                    Logger.debug(Apptimize.logTag, strings[6] + System.currentTimeMillis());
                }
                // With flag set, this also runs after a completed wait, so that case logs both
                // messages.
                if (timeout == null || flag) {
                    Logger.debug(Apptimize.logTag, strings[2]);
                }
            } catch (InterruptedException ex) {
                // Restoring the interrupt status keeps it visible to code further up, since the
                // exception is consumed here.
                Thread.currentThread().interrupt();
                Logger.warningAlwaysWithThrowable(Apptimize.logTag, strings[0], ex);
            }

            // A count of zero means the latch was counted down, so nothing more is logged.
            if (Apptimize.metaDataLatch.getCount() <= 0) {
                return;
            }
            Logger.warningAlways(Apptimize.logTag, request.reason.getMessage());
            // Without flag, the method ends after the warning; with it, control falls through to
            // the checks below.
            if (!flag) {
                return;
            }
        }

        // The verbose message is logged only when a timeout is set and the latch still has not
        // counted down.
        if (request.options.getUpdateMetaDataTimeout() == null) {
            return;
        }

        if (Apptimize.metaDataLatch.getCount() <= 0) {
            return;
        }
        Logger.verboseAlways(Apptimize.logTag, strings[4]);
    }

    /**
     * Entries are read by fixed index in the log calls of run.
     */
    private static final String[] strings = decode(new String[]{"", "", "", "", "", "", "", ""});

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The position modulo 5 picks the key, so position 9 uses the same key as position
                // 4.
                switch (j % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }
}
