/*
 * Checked exception carrying a fixed message; it has no cause and no custom fields.
 */
package com.jalrorex.core;

public final class AlreadyProcessingPaymentException extends java.lang.Exception {
    public AlreadyProcessingPaymentException() {
        super("Attempted to process another transaction while already processing one");
    }
}
