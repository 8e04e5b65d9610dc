package com.apptimize;

import org.json.JSONObject;

/**
 * Carries out the dashboard's commands that act on the app's screens; set on the
 * {@link ApptimizeMessageChannel} by the view tracking.
 */
public interface CommandHandler {
    /** Applies the current changes to every tracked screen again. */
    void refreshAll();

    void describeScreen(JSONObject command);

    void applyImage(JSONObject command);

    void resetAll(JSONObject command);

    void selectElement(JSONObject command);

    /** Applies a preview configuration; the channel then calls {@link #refreshAll()}. */
    void applyPreview(JSONObject command);

    void requestImages(JSONObject command);
}
