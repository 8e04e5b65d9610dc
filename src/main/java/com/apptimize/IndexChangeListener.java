/*
 * Callback that receives a data object together with a new int index.
 */
package com.apptimize;

public interface IndexChangeListener {
    void onIndexChanged(Object data, int newIndex);
}
