/*
 * Does the same reversal as reverseCardSale through reverseSale; a null transaction throws
 * NullPointerException.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.api.model.ReceiptCreditCardTransaction

internal suspend fun reverseCardSaleAgain(
    model: ManualGiftCardViewModel,
    transaction: ReceiptCreditCardTransaction?
) {
    model.reverseSale(transaction!!)
}
