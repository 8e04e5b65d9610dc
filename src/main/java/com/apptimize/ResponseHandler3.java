package com.apptimize;

public interface ResponseHandler3 {
    void onComplete();
    void onText(String text);
    void onBytes(byte[] bytes);
    void onError(int code, String message);
    void onFailure(Exception exception);
}
