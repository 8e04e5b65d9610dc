/*
 * Holds mutable state for one capture: an output buffer, a bounds rectangle, an active flag and a
 * scale that starts at 1.0, plus a fixed compressor.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureState {
    public ByteArrayOutputStream buffer;
    public Rect bounds;
    public boolean active;
    public double scale;
    public static int instanceCount = 0;
    final BitmapCompressor compressor;

    public CaptureState(BitmapCompressor compressor) {
        this.compressor = compressor;
        active = false;
        scale = 1.0;
    }
}
