package com.apptimize;

/**
 * The side of a socket connection that gets its events, through {@link ResponseCallbacks}.
 */
public interface MessageTransport {
    /** The connection is open. */
    void handleComplete();

    void handleText(String text);

    void handleBytes(byte[] bytes);

    /** The server closed the connection or refused it, with the reason it gave. */
    void handleError(String reason);

    void handleFailure(Exception e);

    /** Closes the connection and forgets it. */
    void disconnect();
}
