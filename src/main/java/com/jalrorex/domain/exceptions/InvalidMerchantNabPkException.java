/*
 * Checked exception with a fixed message reporting a null merchant nabpk; it keeps no other state.
 */
package com.jalrorex.domain.exceptions;

public final class InvalidMerchantNabPkException extends Exception {
    public InvalidMerchantNabPkException() {
        super("Merchant nabpk is null");
    }
}
