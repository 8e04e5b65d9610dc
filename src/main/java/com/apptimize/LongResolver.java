/*
 * Parses a decimal string into a Long; malformed or null input throws NumberFormatException.
 */
package com.apptimize;

final class LongResolver implements Resolver<Long> {

    @Override
    public Long resolve(final String value) {
        return Long.valueOf(value);
    }
}
