package com.apptimize;

/**
 * Writes one kind of object ({@link #getType()}) to its serialized form; registered in a
 * {@link SerializerFactory} under {@link #getName()}.
 */
public interface TypedSerializer<J, E> {
    String getName();

    Class<E> getType();

    J serialize(E value);
}
