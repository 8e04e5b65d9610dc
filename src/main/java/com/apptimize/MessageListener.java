package com.apptimize;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Carries out the dashboard's screen commands on the view tracker, on the main thread where views are touched. */
class MessageListener implements CommandHandler {
    private static final String TAG = MessageListener.class.getSimpleName();
    static final String CONFIGS = "configs";

    final ViewTracker tracker;

    MessageListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void refreshAll() {
        tracker.refreshAll();
    }

    /** Sends the current screen: its hierarchy and screenshot. */
    @Override
    public void describeScreen(JSONObject command) {
        tracker.queue.post(new Runnable() {
            @Override
            public void run() {
                tracker.flush();
            }
        });
    }

    /** An image the dashboard serves, answering an image request. */
    @Override
    public void applyImage(JSONObject command) {
        ViewTracker.accessApplyObject(tracker, command);
    }

    @Override
    public void resetAll(JSONObject command) {
        tracker.resetAll();
    }

    /** The dashboard reads the selected element's values from a fresh description of the screen. */
    @Override
    public void selectElement(JSONObject command) {
        describeScreen(command);
    }

    /** Applies the preview configuration to the current activity. */
    @Override
    public void applyPreview(final JSONObject command) {
        tracker.queue.postForActivity(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                if (activity != null) {
                    ViewTracker.accessHandleConfig(tracker, activity, command);
                }
            }
        });
    }

    /** Loads the images of the screen configurations given, then describes the screen again. */
    @Override
    public void requestImages(JSONObject command) {
        final JSONArray configs = command.optJSONArray(CONFIGS);
        if (configs == null) {
            return;
        }
        try {
            tracker.imageCache.load(ScreenConfig.fromJsonArray(configs), new RequestedImagesCallback(tracker.imageCache));
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(TAG, CONFIGS, e);
        }
    }
}
