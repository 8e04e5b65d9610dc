package com.apptimize;

/**
 * Gives the current targeting context of the device.
 */
public interface RequestContextProvider {

    RequestContext provide();
}
