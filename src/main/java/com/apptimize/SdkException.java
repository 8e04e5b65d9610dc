/*
 * A checked exception carrying only a message, with no extra state.
 */
package com.apptimize;

public class SdkException extends Exception {
    private static final long serialVersionUID = -2067110583615592536L;

    public SdkException(String str) {
        super(str);
    }
}
