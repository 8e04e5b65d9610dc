package com.apptimize;

/**
 * Marks a provider of per-request data (see {@link JsonSource}).
 */
public interface Source {
}
