/*
 * Registers with a ConfigStore one boolean property for CompoundButton. The key name and the
 * accessor's method name come from strings that the static block decodes when the class loads, and
 * values pass through a plain Boolean converter.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonBinder {
    public static void register(ConfigStore config) {
        // The accessor is given the primitive boolean type, not the boxed Boolean class, while the
        // converter works with Boolean.
        config.add(ValueKey.create(strings[1], PropertyKind.BOOLEAN, PlainValueConverter.forType(Boolean.class),
                            MethodAccessor.of(CompoundButton.class, Boolean.TYPE, strings[0])));
    }

    private static final String[] strings;
    static {
        String[] decodedStrings = new String[2];
        int i = 0;
        for (String decoded : new String[] {
                "",
                "",
        }) {
            final char[] data = decoded.toCharArray();

            // each character is XORed with a key that cycles every five characters
            final int dataLen = data.length;
            int j = 0;
            while (j < dataLen) {
                int key;
                switch (j % 5) {
                    case 0:  key = 79;  break;
                    case 1:  key = 117; break;
                    case 2:  key = 18;  break;
                    case 3:  key = 11;  break;
                    default: key = 109; break;
                }
                // XOR with the same key twice restores the input, so one routine serves to both
                // encode and decode.
                data[j] ^= key;
                j++;
            }
            // Entries are stored in the order of the literal array, so each index in strings
            // matches a literal's position.
            decodedStrings[i++] = new String(data).intern();
        }
        strings = decodedStrings;
    }
}
