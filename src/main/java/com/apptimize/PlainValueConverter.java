/*
 * Maps values of one declared class to and from JSON-ready objects. toJson passes values through
 * unchanged, except that any CharSequence becomes a String. fromJson coerces numbers to the
 * requested boxed type, then does a checked cast.
 */
package com.apptimize;

/**
 * Converts simple values (booleans, numbers, strings) to and from JSON, where they are stored
 * as they are; numbers are brought to the requested type.
 */
public class PlainValueConverter<T> implements JsonConverter<Object, T> {
    private final Class<T> type;

    private PlainValueConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> PlainValueConverter<T> forType(Class<T> type) {
        return new PlainValueConverter<>(type);
    }

    @Override
    public Object toJson(T value) {
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }

    @Override
    public T fromJson(Object json) {
        Object value = json;
        // A JSON 3.7 read for Integer becomes 3 through intValue. A number read for a type not
        // listed here, such as Short, is left as it is, so the final cast throws unless the number
        // already is that type.
        if (json instanceof Number) {
            Number number = (Number) json;
            if (type == Integer.class) {
                value = number.intValue();
            } else if (type == Long.class) {
                value = number.longValue();
            } else if (type == Float.class) {
                value = number.floatValue();
            } else if (type == Double.class) {
                value = number.doubleValue();
            }
        } else if (json != null && (type == String.class || type == CharSequence.class)) {
            value = json.toString();
        }
        // A null input reaches the cast unchanged and comes back as null.
        return type.cast(value);
    }

    @Override
    public Class<Object> getJsonClass() {
        return Object.class;
    }

    @Override
    public Class<T> getValueClass() {
        return type;
    }
}
