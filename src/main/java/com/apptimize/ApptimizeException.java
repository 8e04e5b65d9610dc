package com.apptimize;

public class ApptimizeException extends Exception {
    /**
     * @param msg Description of the exception
     */
    public ApptimizeException(String msg) {
        super(msg);
    }
}
