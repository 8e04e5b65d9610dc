package com.apptimize;

/**
 * An open or opening socket connection made by a {@link ConnectionFactory}; its events go to
 * the {@link SocketEventHandler} given to the factory.
 */
public interface SocketConnection {
    void connect();

    void send(String text);

    void close();
}
