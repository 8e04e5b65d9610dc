/*
 * Exercises BitmapDiffer.diffFrame, which remembers the last frame it was given and returns the
 * bounding rectangle of the pixels that differ from it. The whole bitmap is returned when there is
 * no earlier frame or the size has changed, and null when nothing differs. Native graphics mode
 * makes the pixel reads and writes real.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The changed region that the editor is sent: BitmapDiffer against the previous frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDifferTest {

    private static Bitmap frame(int width, int height) {
        // Every frame starts all white, so any pixel set afterwards is the only difference from a
        // fresh frame.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void firstFrameAndNewSizeAreWhollyChanged() {
        BitmapDiffer differ = new BitmapDiffer();
        assertEquals(new Rect(0, 0, 20, 10), differ.diffFrame(frame(20, 10)));
        // Both frames are white, but the size changed from 20x10 to 10x20, so the whole new frame
        // is reported.
        assertEquals(new Rect(0, 0, 10, 20), differ.diffFrame(frame(10, 20)));
    }

    @Test
    public void sameFrameHasNoChange() {
        BitmapDiffer differ = new BitmapDiffer();
        differ.diffFrame(frame(20, 10));
        assertNull(differ.diffFrame(frame(20, 10)));
    }

    @Test
    public void changedPixelsGiveTheirBoundsAgainstThePreviousFrame() {
        BitmapDiffer differ = new BitmapDiffer();
        differ.diffFrame(frame(20, 10));
        Bitmap second = frame(20, 10);
        second.setPixel(3, 2, Color.RED);
        second.setPixel(12, 7, Color.BLUE);
        // The right and bottom edges are exclusive: pixels (3,2) and (12,7) give left 3, top 2,
        // right 12+1=13 and bottom 7+1=8.
        assertEquals(new Rect(3, 2, 13, 8), differ.diffFrame(second));
        // the third frame is compared with the second, not the first
        Bitmap third = second.copy(Bitmap.Config.ARGB_8888, true);
        third.setPixel(19, 9, Color.GREEN);
        // Only (19,9) differs from the second frame, which gives Rect(19,9,20,10); the earlier red
        // and blue pixels are not reported again.
        assertEquals(new Rect(19, 9, 20, 10), differ.diffFrame(third));
    }
}
