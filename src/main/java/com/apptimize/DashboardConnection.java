/*
 * Manages one socket to the dashboard host. connect creates it at most once, send writes JSON text
 * while it exists, and disconnect clears it and tells the listener. The socket callbacks mark it
 * connected, parse incoming text or UTF-8 bytes as JSON commands for the listener, and drop the
 * connection on an error. The fields are guarded by the object's lock, but closing the socket and
 * calling the listener happen outside it.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The socket connection of the dashboard channel: opens it on the configured host, sends JSON
 * messages, and hands what comes back to the {@link DashboardListener}.
 */
class DashboardConnection implements MessageTransport {
    private static final String TAG = DashboardConnection.class.getSimpleName();

    private final String host;
    private final ConnectionFactory connectionFactory;
    private final DashboardListener listener;
    private final EvalContext context;
    private SocketConnection socket;
    private boolean connected;

    DashboardConnection(String host, ConnectionFactory connectionFactory, DashboardListener listener, EvalContext context) {
        this.host = host;
        this.connectionFactory = connectionFactory;
        this.listener = listener;
        this.context = context;
    }

    synchronized void connect() {
        // A non-null socket means connecting or connected, so repeated calls never open a second
        // socket.
        if (socket != null) {
            return;
        }
        URI uri;
        try {
            uri = new URI(host);
        } catch (URISyntaxException e) {
            Logger.errorWithThrowable(TAG, host, e);
            return;
        }
        socket = connectionFactory.create(uri, new ResponseCallbacks(this), new ArrayList<Pair<String, String>>());
        socket.connect();
    }

    @Override
    public void disconnect() {
        SocketConnection open;
        // The socket is swapped out under the lock, then closed and reported outside it. Only the
        // call that took a non-null socket notifies, so onClose fires once for each open socket.
        synchronized (this) {
            open = socket;
            socket = null;
            connected = false;
        }
        if (open != null) {
            open.close();
            listener.onClose();
        }
    }

    /** Drops the connection and opens a new one on the environment's worker thread. */
    void reconnect() {
        disconnect();
        // connect runs later on the task runner, not on the caller's thread.
        context.getTaskRunner().post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    synchronized void send(JSONObject message) {
        // Messages sent while there is no socket are dropped without notice.
        if (socket != null) {
            socket.send(message.toString());
        }
    }

    synchronized boolean isConnected() {
        return connected;
    }

    String getHost() {
        return host;
    }

    @Override
    public void handleComplete() {
        synchronized (this) {
            // connected becomes true only here, once the socket reports completion, not when
            // connect is called.
            connected = true;
        }
        listener.onOpen(this);
    }

    @Override
    public void handleText(String text) {
        JSONObject command;
        try {
            command = new JSONObject(text);
        } catch (JSONException e) {
            // Malformed text is logged and ignored, and the connection stays open.
            Logger.warningWithThrowable(TAG, text, e);
            return;
        }
        listener.onCommand(command);
    }

    @Override
    public void handleBytes(byte[] bytes) {
        handleText(new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public void handleError(String reason) {
        Logger.warning(TAG, reason);
        // Unlike handleFailure, which only logs, an error closes the connection and notifies the
        // listener.
        disconnect();
    }

    @Override
    public void handleFailure(Exception e) {
        Logger.warningWithThrowable(TAG, host, e);
    }
}
