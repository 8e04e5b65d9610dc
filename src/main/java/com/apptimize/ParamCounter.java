package com.apptimize;

/** Counter beside the parameter maps; stays 0 at run time. */
final class ParamCounter {
    static int value;

    private ParamCounter() {
    }
}
