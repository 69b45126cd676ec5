/*
 * Declares no methods, so it serves only as a shared type for whatever implements it.
 */
package com.jalrorex.domain.giftcard;

public interface GiftCardTransactionResult {
}
