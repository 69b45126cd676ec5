/*
 * Outcome of a gift card transaction: the domain result, or an error message that may be null.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.domain.giftcard.GiftCardTransactionResult

sealed interface GiftCardResult {
    data class Success(val result: GiftCardTransactionResult) : GiftCardResult
    data class Error(val errorMsg: String?) : GiftCardResult
}
