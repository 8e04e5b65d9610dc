package com.apptimize;

/** Told, on the main thread, that the style values changed. */
public interface StyleListener {
    void onStylesChanged(StyleStore store);
}
