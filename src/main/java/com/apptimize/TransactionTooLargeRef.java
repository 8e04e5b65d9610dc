/*
 * Holds the TransactionTooLargeException class so that sendSafely can test thrown exceptions
 * against it.
 */
package com.apptimize;

import android.os.TransactionTooLargeException;

class TransactionTooLargeRef {
    public static Class<TransactionTooLargeException> transactionTooLargeClass = TransactionTooLargeException.class;
}
