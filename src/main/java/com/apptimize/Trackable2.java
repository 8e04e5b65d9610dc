/*
 * Declares an empty interface with no methods; implementing it requires nothing.
 */
package com.apptimize;

public interface Trackable2 {
}
