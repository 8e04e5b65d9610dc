package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** Compresses a region of a screenshot to PNG, scaled down to at most a given width. */
public class BitmapCompressor {
    private final int maxWidth;

    public BitmapCompressor(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Writes the region of the bitmap to {@code state.buffer} and records the region and the
     * scale it was written at.
     */
    public void compress(Bitmap bitmap, Rect region, CaptureState state) {
        Bitmap part = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        double scale = 1.0;
        if (bitmap.getWidth() > maxWidth) {
            scale = (double) maxWidth / bitmap.getWidth();
            int width = Math.max(1, (int) Math.round(region.width() * scale));
            int height = Math.max(1, (int) Math.round(region.height() * scale));
            part = Bitmap.createScaledBitmap(part, width, height, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.compress(Bitmap.CompressFormat.PNG, 100, out);
        state.buffer = out;
        state.bounds = new Rect(region);
        state.scale = scale;
    }
}
