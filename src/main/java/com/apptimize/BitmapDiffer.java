package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Helper class for detecting changed rectangular regions between sequential
 * bitmaps.
 */
public class BitmapDiffer {
    private static final String TAG = BitmapDiffer.class.getSimpleName();
    private ByteBuffer[] frameBuffers = new ByteBuffer[2];
    private int bufferIndex = 1;
    private Rect lastBounds = new Rect();

    private void captureFrame(Bitmap bitmap) {
        int numPixelBytes = bitmap.getHeight() * bitmap.getRowBytes();
        frameBuffers[0] = ByteBuffer.allocate(numPixelBytes);
        frameBuffers[1] = ByteBuffer.allocate(numPixelBytes);
        bitmap.copyPixelsToBuffer(frameBuffers[0]);
        frameBuffers[0].rewind();
        bufferIndex = 1;
        lastBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean isSameSize(Bitmap bitmap) {
        Rect newBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return newBounds.width() == lastBounds.width() && newBounds.height() == lastBounds.height();
    }

    /**
     * Compare the provided Bitmap to the previously captured frame and detect
     * the rectangular region with different contents. The region is built from
     * a byte-by-byte comparison of both frames and is the smallest rectangle
     * that includes every changed byte.
     *
     * @param newFrame The Bitmap to be compared.
     * @return The rectangular region with different contents, null if nothing
     * changed, or the entire Bitmap on the first call to {@link #diffFrame} and
     * when the size of the provided Bitmap changes.
     */
    public Rect diffFrame(Bitmap newFrame) {
        int numPixelBytes = newFrame.getHeight() * newFrame.getRowBytes();
        if (frameBuffers[0] == null || numPixelBytes != frameBuffers[0].capacity() || !isSameSize(newFrame))
        {
            captureFrame(newFrame);
            return new Rect(0, 0, newFrame.getWidth(), newFrame.getHeight());
        }
        else {
            newFrame.copyPixelsToBuffer(frameBuffers[bufferIndex]);
            frameBuffers[bufferIndex].rewind();
            bufferIndex = 1 - bufferIndex;

            int bytesPerPixel = newFrame.getRowBytes() / newFrame.getWidth();
            Rect result = findChangedRect(newFrame.getWidth(), newFrame.getHeight(),
                                          newFrame.getRowBytes(), bytesPerPixel);

            frameBuffers[0].rewind();
            frameBuffers[1].rewind();

            return result;
        }
    }

    private Rect findChangedRect(int width, int height, int rowBytes, int bytesPerPixel) {
        int firstDifferentByteIndex = Integer.MAX_VALUE;
        int lastDifferentByteIndex = 0;
        int firstDifferentRow = Integer.MAX_VALUE;
        int lastDifferentRow = 0;

        for (int i = 0; i < frameBuffers[0].capacity(); ++i) {
            byte oldPixel = frameBuffers[0].get();
            byte newPixel = frameBuffers[1].get();

            if (oldPixel != newPixel) { // found a changed pixel
                int x = (i % rowBytes) / bytesPerPixel;
                firstDifferentByteIndex = Math.min(x, firstDifferentByteIndex);
                lastDifferentByteIndex = Math.max(x, lastDifferentByteIndex);

                int y = i / rowBytes;
                firstDifferentRow = Math.min(y, firstDifferentRow);
                lastDifferentRow = Math.max(y, lastDifferentRow);
            }
        }

        // no changed pixel was found
        if (firstDifferentByteIndex > lastDifferentByteIndex || firstDifferentRow > lastDifferentRow)
            return null;

        int bottom = Math.min(height, lastDifferentRow + 1);
        int right = Math.min(width, lastDifferentByteIndex + 1);

        return new Rect(firstDifferentByteIndex, firstDifferentRow,
                        right, bottom);
    }
}
