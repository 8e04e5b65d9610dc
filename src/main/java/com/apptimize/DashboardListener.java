package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the dashboard connection's events to its {@link ApptimizeMessageChannel}.
 */
class DashboardListener {
    private static final String TAG = DashboardListener.class.getSimpleName();
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_USER_ID = "userId";

    private final ApptimizeMessageChannel channel;

    DashboardListener(ApptimizeMessageChannel channel) {
        this.channel = channel;
    }

    /** The connection is open: tells the dashboard who is connecting. */
    void onOpen(DashboardConnection connection) {
        try {
            JSONObject hello = new JSONObject();
            hello.put(KEY_APP_KEY, channel.appKey);
            hello.put(KEY_SDK_VERSION, channel.sdkVersion);
            hello.put(KEY_USER_ID, channel.userId);
            connection.send(hello);
        } catch (JSONException e) {
            Logger.errorWithThrowable(TAG, KEY_APP_KEY, e);
        }
    }

    void onCommand(JSONObject command) {
        channel.handleCommand(command, channel.context);
    }

    /** Messages are queued again until the dashboard has answered a new connection. */
    void onClose() {
        ApptimizeMessageChannel.setOnline(channel, false);
    }
}
