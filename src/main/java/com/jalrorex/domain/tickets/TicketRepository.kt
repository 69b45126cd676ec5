/*
 * Declares card-payment updates for a receipt: callers pass an UpdateCardParams variant carrying
 * the receipt id and card data, and updateCard returns a Try-wrapped UpdateCardResult.
 */
package com.jalrorex.domain.tickets

import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.util.Try

interface TicketRepository {
    sealed interface UpdateCardParams {
        val receiptId: Long
        val cardData: CardPaymentData
    }

    data class UpdateTicketCardParams(
        override val receiptId: Long,
        override val cardData: CardPaymentData,
    ) : UpdateCardParams

    /**
     * Adds cart data that defaults to null, so callers may omit it.
     */
    data class UpdateQsrTicketCardParams(
        override val receiptId: Long,
        override val cardData: CardPaymentData,
        val cartData: CartData? = null,
    ) : UpdateCardParams

    suspend fun updateCard(params: UpdateCardParams): Try<UpdateCardResult>
}
