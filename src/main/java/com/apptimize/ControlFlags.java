package com.apptimize;

/** Filler flag read by the JSON converters; always 0 at run time. */
public class ControlFlags {
    public static int flag;
}
