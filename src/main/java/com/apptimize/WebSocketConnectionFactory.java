/*
 * Adapts a java_websocket client to the SocketConnection interface. The anonymous client passes
 * its open, text, binary, remote-close and error events to the given handler. The returned
 * connection passes connect, send and close through to the client. Headers are added to the client
 * before the connection is returned, so they are set before connect can be called.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Opens the dashboard channel's socket as a WebSocket client connection; the connection's events
 * go to the {@link SocketEventHandler}, on the client's own thread.
 */
public class WebSocketConnectionFactory implements ConnectionFactory {

    @Override
    public SocketConnection create(URI uri, final SocketEventHandler handler, List<Pair<String, String>> headers) {
        final WebSocketClient client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.onComplete();
            }

            @Override
            public void onMessage(String message) {
                handler.onText(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The buffer's remaining bytes are copied into a new array of exactly that length,
                // which moves the buffer's position to its limit.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.onBytes(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // a close asked for on this side is already known to the handler
                if (remote) {
                    handler.onError(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                handler.onFailure(ex);
            }
        };
        for (Pair<String, String> header : headers) {
            client.addHeader(header.first, header.second);
        }
        return new SocketConnection() {
            @Override
            public void connect() {
                client.connect();
            }

            @Override
            public void send(String text) {
                // Text sent while the client is not open is dropped: it is neither queued nor
                // reported.
                if (client.isOpen()) {
                    client.send(text);
                }
            }

            @Override
            public void close() {
                client.close();
            }
        };
    }
}
