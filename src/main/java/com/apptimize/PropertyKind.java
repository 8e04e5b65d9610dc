package com.apptimize;

/** The kind of value a view property holds, as reported with captured values. */
public enum PropertyKind {
    BOOLEAN,
    INTEGER,
    FLOAT,
    STRING,
    COLOR,
    DRAWABLE,
    OBJECT
}
