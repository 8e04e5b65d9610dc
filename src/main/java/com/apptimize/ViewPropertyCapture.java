/*
 * Reads one property from a view and stores the result in the owning node's originals under that
 * property. If the read throws ApptimizeException, a warning naming the property is logged and
 * nothing is stored.
 */
package com.apptimize;

import android.view.View;

class ViewPropertyCapture implements Runnable {
    final ViewNode owner;
    final ValueKey property;
    final View view;
    /**
     * Two log messages filled by the static block; run uses only slot 0.
     */
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        String[] values = new String[2];
        String[] target = values;
        int index = 0;
        String encoded = "";
        int step = -1;
        // The first pass, with step -1, takes the default branch and fills slot 0; the second
        // pass, with step 0, fills slot 1 and publishes the array as MESSAGES.
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 74;
                                break;
                            case 1:
                                key = 92;
                                break;
                            case 2:
                                key = 81;
                                break;
                            case 3:
                                key = 60;
                                break;
                            default:
                                key = 87;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            MESSAGES = values;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = values;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    ViewPropertyCapture(ViewNode owner, ValueKey property, View view) {
        this.owner = owner;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // The value is read when run is called, not when this capture is built.
            owner.originals.put(property,property.get(view));
        } catch (ApptimizeException ex) {
            // The warning text is MESSAGES[0] followed by the property's name.
            Logger.warningAlwaysWithThrowable(ViewNode.logTag, MESSAGES[0] + property.getName(), ex);
        }
    }
}
