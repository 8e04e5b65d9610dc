/*
 * Forwards socket events to the MessageTransport one for one. An error keeps only its reason, and
 * a failure is reported to the transport before it is disconnected.
 */
package com.apptimize;

class ResponseCallbacks implements SocketEventHandler {
    final MessageTransport transport;

    ResponseCallbacks(MessageTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onComplete() {
        transport.handleComplete();
    }

    @Override
    public void onText(String text) {
        transport.handleText(text);
    }

    @Override
    public void onBytes(byte[] bytes) {
        transport.handleBytes(bytes);
    }

    @Override
    public void onError(int status, String reason) {
        // The status code is dropped; only the reason is passed on.
        transport.handleError(reason);
    }

    @Override
    public void onFailure(Exception e) {
        transport.handleFailure(e);
        // The disconnect runs after handleFailure, so the transport sees the exception while still
        // connected.
        transport.disconnect();
    }
}
