/*
 * Registers one ValueKey in a ConfigStore. The key pairs a decoded lookup key and the LinearLayout
 * class with values from a LinearLayoutValueSource wrapped by AccessorWithConverter. The lookup
 * key and class name are set once in the static initializer, so inject can run only after both
 * exist.
 */
package com.apptimize;

import android.widget.LinearLayout;

public class LinearLayoutInjector {
    static final String className;
    private static final String lookupKey;

    public static void inject(ConfigStore configStore) {
        // Each call builds a new ValueKey and accessor and adds them to the given store.
        configStore.add(ValueKey.create(lookupKey, AccessorWithConverter.from(new LinearLayoutValueSource()), LinearLayout.class));
    }

    static {
        lookupKey = decode("");
        className = LinearLayoutInjector.class.getSimpleName();
    }

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The position modulo 5 picks the key, so position 6 uses the same key as position 1.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
