/*
 * Parameter map that starts with two entries, the code and the attribute, each under its own
 * decoded key. It also keeps those values and the owning ErrorReporter as final fields. The map
 * stays mutable, so the fields keep the constructor values even if the entries are later replaced.
 */
package com.apptimize;

import java.util.HashMap;

class ParamMap extends HashMap<String, Object> {
    final String code;
    final String attr;
    final ErrorReporter owner;
    ParamMap(ErrorReporter owner, String codeIn, String att) {
        super();
        // Reads the counter before the entries are added. When the log count is nonzero, the
        // counter is stored back as that read value plus one, for example 4 becomes 5.
        int flag = ParamCounter.value;
        this.owner = owner;
        this.code = codeIn;
        this.attr = att;
        // Under HashMap semantics, if both keys decode to the same string, the attribute put
        // second replaces the code.
        this.put(keys[1], codeIn);
        this.put(keys[0], att);
        if (Logger.logCount != 0) {
            flag++;
            ParamCounter.value = flag;
        }
    }

    private static final String[] keys;
    static {
        String[] strings =  new String[2];
        final String[] encoded = {"", ""};

        // XOR-decodes each key with a five-value key
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int j = 0;
            while (j < length) {
                int key;

                switch (j % 5) {
                case 0:
                    key = 122;
                    break;

                case 1:
                    key = 49;
                    break;

                case 2:
                    key = 49;
                    break;

                case 3:
                    key = 105;
                    break;

                default:
                    key = 19;
                    break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }

            strings[n] = new String(chars).intern();
        }
        keys = strings;
    }
}
