/*
 * Handles the outcome of one names fetch. A successful reply is logged and handed to the lookup's
 * callback together with the lookup's URL. Not-modified, failure and skipped outcomes are each
 * logged at their own level, and all three reach the callback as onFailure for that URL, so a
 * caller only ever receives names from a fresh reply. The log messages come from a string table
 * built once when the class loads.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class NamesResponseHandler implements ResponseHandler<Set<String>> {

    /**
     * The task gives access to the lookup, and through it the URL and the callback that every
     * outcome reports to.
     */
    final NamesFetchTask task;

    /**
     * Log messages for the callbacks below; onSuccess reads three entries and each other outcome
     * reads one.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Six slots, filled in order from 0 to 5, one per pass of the outer loop.
        String[] table = new String[6];
        String[] target = table;
        int index = 0;
        // Each pass starts from one encoded entry; next picks the switch case that will store it,
        // and its first value of -1 sends the first entry to the default case, which fills slot 0.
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
                        // Each character is XORed with one of five keys, chosen by its position
                        // modulo 5.
                        switch (pos % 5) {
                            case 0:
                                key = 114;
                                break;
                            case 1:
                                key = 26;
                                break;
                            case 2:
                                key = 119;
                                break;
                            case 3:
                                key = 126;
                                break;
                            default:
                                key = 118;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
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
                    // Interned, so equal entries share one String instance.
                    String value = new String(buffer).intern();
                    // Each case stores the finished string in the current slot and then sets up
                    // the next slot and case: default fills slot 0, and cases 0 to 3 fill slots 1
                    // to 4.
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
                            // The table is published to the static field only once the last slot
                            // is filled, which also ends the loop.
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

    NamesResponseHandler(final NamesFetchTask fetchTask) {
        super();
        this.task = fetchTask;
    }

    @Override
    public void onSuccess(final Set<String> keys, final HttpURLConnection connection) {
        // The debug line joins table entries with the lookup URL and the set's toString.
        Logger.infoAlways(NamesFetcher.TAG, strings[5]);
        Logger.debugAlways(NamesFetcher.TAG, strings[4] + task.request.url + strings[3] + keys.toString());

        // The set goes to the callback as received, along with the URL stored in the lookup.
        task.request.callback.onSuccess(task.request.url, keys);
    }

    @Override
    public void onNotModified() {
        Logger.infoAlways(NamesFetcher.TAG, strings[2]);
        // A not-modified reply carries no names, so it is reported to the callback as a failure
        // for this URL.
        task.request.callback.onFailure(task.request.url);
    }

    @Override
    public void onFailure() {
        Logger.errorAlways(NamesFetcher.TAG, strings[0]);
        // Logged at error level, then reported as a failure like the other non-success outcomes.
        task.request.callback.onFailure(task.request.url);
    }

    @Override
    public void onSkipped() {
        Logger.info(NamesFetcher.TAG, strings[1]);
        // Skipped lookups log through Logger.info instead of an always variant, and they still
        // fail the callback.
        task.request.callback.onFailure(task.request.url);
    }
}
