package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracker's side of the dashboard link: sends the current screen (its view hierarchy and
 * the part of its screenshot that changed) and asks the dashboard for the images it serves.
 */
public class ImageListener {
    private static final String TAG = ImageListener.class.getSimpleName();
    private static final int MAX_WIDTH = 1080;

    static final String TYPE = "type";
    static final String SCREEN = "screen";
    static final String IMAGE_REQUEST = "imageRequest";
    static final String KEY = "key";
    static final String URI_KEY = "uri";
    static final String ACTIVITY = "activity";
    static final String HIERARCHY = "hierarchy";
    static final String IMAGE = "image";
    static final String LEFT = "left";
    static final String TOP = "top";
    static final String SCALE = "scale";

    private final ViewTracker tracker;
    private final ApptimizeMessageChannel channel;
    private final ViewTaskQueue queue;
    private final BitmapDiffer differ = new BitmapDiffer();
    private final CaptureState state = new CaptureState(new BitmapCompressor(MAX_WIDTH));
    private String key;

    public ImageListener(ViewTracker tracker, ApptimizeMessageChannel channel, ViewTaskQueue queue) {
        this.tracker = tracker;
        this.channel = channel;
        this.queue = queue;
    }

    /** The key of the dashboard session the screens are sent to; null stops sending. */
    public synchronized void setKey(String key) {
        this.key = key == null || key.isEmpty() ? null : key;
    }

    private synchronized String getKey() {
        return key;
    }

    /** Asks the dashboard for an image it serves; the answer comes to {@link #handleResponse}. */
    public void requestImage(URI uri) {
        if (channel == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put(TYPE, IMAGE_REQUEST);
            message.put(KEY, getKey());
            message.put(URI_KEY, uri.toString());
            channel.send(message);
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(TAG, uri.toString(), e);
        }
    }

    public void handleResponse(JSONObject payload) {
        tracker.imageCache.handleResponse(payload);
    }

    /**
     * Captures the current activity (on the main thread) and sends it from a background thread,
     * when a dashboard session is open.
     */
    public void flush() {
        if (channel == null || getKey() == null) {
            return;
        }
        final Activity activity = queue.getActivity();
        if (activity == null || !queue.isMainThread()) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        try {
            final JSONArray hierarchy = tracker.describeActivity(activity);
            final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            ViewTaskQueue.executor.execute(new SendScreenTask(this, activity, shot, hierarchy));
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(TAG, activity.getClass().getName(), e);
        }
    }

    /**
     * Sends a screen: its hierarchy, and the part of the screenshot that changed since the last
     * one sent (all of it if {@code full}).
     */
    public synchronized void handleScreenshot(Activity activity, Bitmap shot, JSONArray hierarchy, boolean full) {
        if (state.active) {
            return;
        }
        state.active = true;
        try {
            Rect changed = differ.diffFrame(shot);
            if (full) {
                changed = new Rect(0, 0, shot.getWidth(), shot.getHeight());
            }
            JSONObject message = new JSONObject();
            message.put(TYPE, SCREEN);
            message.put(KEY, getKey());
            message.put(ACTIVITY, activity.getClass().getName());
            message.put(HIERARCHY, hierarchy);
            if (changed != null) {
                state.compressor.compress(shot, changed, state);
                message.put(IMAGE, Encoder.encode(state.buffer.toByteArray()));
                message.put(LEFT, state.bounds.left);
                message.put(TOP, state.bounds.top);
                message.put(SCALE, state.scale);
            }
            channel.send(message);
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(TAG, activity.getClass().getName(), e);
        } finally {
            state.active = false;
        }
    }
}
