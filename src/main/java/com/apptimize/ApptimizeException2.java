package com.apptimize;

public class ApptimizeException2 extends Exception {
    /**
     * @param msg Description of the exception
     */
    public ApptimizeException2(String msg) {
        super(msg);
    }
}
