/*
 * Reads an optional alpha and tint from JSON and applies whichever are set to a drawable.
 */
package com.apptimize;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/** Alpha and tint applied to a drawable, as its JSON gives them ({"alpha": 0-255, "tint": color}). */
public class DrawableFilter {
    static final String ALPHA = "alpha";
    static final String TINT = "tint";

    private Integer alpha;
    private Integer tint;

    public void configure(JSONObject json) {
        // Presence is tested first, so a missing key gives null while a present non-numeric value
        // becomes 0.
        alpha = json.has(ALPHA) ? json.optInt(ALPHA) : null;
        tint = json.has(TINT) ? json.optInt(TINT) : null;
    }

    public Drawable filter(Drawable drawable) {
        // With neither value set, the drawable is returned as is, without mutate.
        if (alpha == null && tint == null) {
            return drawable;
        }
        // Mutating first keeps the changes from spreading to other drawables that share the same
        // state.
        Drawable filtered = drawable.mutate();
        if (alpha != null) {
            filtered.setAlpha(alpha);
        }
        if (tint != null) {
            // SRC_IN paints the tint color through the drawable's own opaque pixels, keeping its
            // shape.
            filtered.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
        return filtered;
    }
}
