/*
 * Callbacks through which a socket connection reports completion, text, bytes, errors and
 * failures.
 */
package com.apptimize;

public interface SocketEventHandler {
    void onComplete();
    void onText(String text);
    void onBytes(byte[] bytes);
    void onError(int code, String message);
    void onFailure(Exception exception);
}
