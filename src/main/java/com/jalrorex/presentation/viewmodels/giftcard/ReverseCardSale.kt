/*
 * Reverses a sale through the view model; the transaction must be non-null, or !! throws.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.api.model.ReceiptCreditCardTransaction

internal suspend fun reverseCardSale(
    model: ManualGiftCardViewModel,
    transaction: ReceiptCreditCardTransaction?
) {
    model.reverseSale(transaction!!)
}
