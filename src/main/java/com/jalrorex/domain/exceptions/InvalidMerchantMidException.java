/*
 * Checked exception with a fixed message reporting a null merchant mid; it carries no other data.
 */
package com.jalrorex.domain.exceptions;

public final class InvalidMerchantMidException extends Exception {
    public InvalidMerchantMidException() {
        super("Merchant mid is null");
    }
}
