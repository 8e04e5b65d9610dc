package com.apptimize;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the dashboard server that the dashboard channel connects to (the real one is the
 * maker's and can't be had here): a WebSocket server on 127.0.0.1 that keeps the messages the SDK
 * sends and sends it commands.
 */
public class DashboardServer extends WebSocketServer {
    /** The text messages received, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> clients = new LinkedBlockingQueue<>();

    public DashboardServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** The address the channel connects to, once the server has started. */
    public String getUri() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Sends a command to every connected client. */
    public void sendCommand(String command) {
        broadcast(command);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Logger.warningAlwaysWithThrowable(DashboardServer.class.getSimpleName(), String.valueOf(conn), ex);
    }

    @Override
    public void onStart() {
    }
}
