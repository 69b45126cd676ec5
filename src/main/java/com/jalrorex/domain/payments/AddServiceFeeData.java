/*
 * Exposes three payment flags: debit card, split tender and cash sale.
 */
package com.jalrorex.domain.payments;

public interface AddServiceFeeData {
    boolean isDebitCard();

    boolean isSplitTender();

    boolean isCashSale();
}
