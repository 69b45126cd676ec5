/*
 * Checked exception with a fixed message and a no-argument constructor.
 */
package com.jalrorex.domain.log;

public final class InvalidTransactionReceiptException extends Exception {
    public InvalidTransactionReceiptException() {
        super("Transaction Receipt is invalid");
    }
}
