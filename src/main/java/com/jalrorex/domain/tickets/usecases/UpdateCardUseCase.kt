/*
 * Updates the card on a receipt by turning the use case's own parameter types into the matching
 * TicketRepository parameter types and passing them to updateCard. The repository result is
 * returned as is. Any exception it throws comes back as Try.Fail instead of propagating.
 */
package com.jalrorex.domain.tickets.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.tickets.TicketRepository
import com.jalrorex.domain.tickets.UpdateCardResult
import com.jalrorex.domain.util.Try

class UpdateCardUseCase(
        private val repo: TicketRepository
) : SuspendUseCase<UpdateCardUseCase.UpdateCardParams, Try<UpdateCardResult>> {

    /**
     * Any implementation other than UpdateQsrTicketCardParams goes through the else branch in run,
     * so only its receiptId and cardData reach the repository.
     */
    interface UpdateCardParams {
        val receiptId: Long
        val cardData: CardPaymentData
    }

    data class UpdateTicketCardParams(
            override val receiptId: Long,
            override val cardData: CardPaymentData
    ) : UpdateCardParams

    /**
     * cartData defaults to null and is forwarded unchanged, null included.
     */
    data class UpdateQsrTicketCardParams(
            override val receiptId: Long,
            override val cardData: CardPaymentData,
            val cartData: CartData? = null
    ) : UpdateCardParams

    override suspend fun run(params: UpdateCardParams): Try<UpdateCardResult> {
        return try {
            // The when checks for the QSR type; every other params value is sent as a plain ticket
            // card update.
            repo.updateCard(
                when (params) {
                    is UpdateQsrTicketCardParams -> TicketRepository.UpdateQsrTicketCardParams(
                        params.receiptId, params.cardData, params.cartData
                    )
                    else -> TicketRepository.UpdateTicketCardParams(params.receiptId, params.cardData)
                }
            )
        } catch (ex: Exception) {
            // Because every Exception is caught, callers only need to inspect the returned Try.
            Try.Fail(ex)
        }
    }
}
