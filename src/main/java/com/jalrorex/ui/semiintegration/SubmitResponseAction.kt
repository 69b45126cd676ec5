/*
 * Passes the card and the response to the view model's approved-transaction handling, the same
 * call ProcessResponseAction makes.
 */
package com.jalrorex.ui.semiintegration

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard

internal class SubmitResponseAction(
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard,
    private val response: TransactionResponse,
) {
    suspend operator fun invoke() {
        model.handleApprovedTransaction(card, response)
    }
}
