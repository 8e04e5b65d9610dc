package com.apptimize;

/**
 * A code-block test: the app subclasses it with {@link #baseline()} and one public no-argument
 * method per variant; the method of the variant the user is in is called by name.
 */
public abstract class ApptimizeTest {

    /** The original code; also what runs when a variant's method can't be used. */
    public abstract void baseline();
}
