/*
 * Hands the card and the transaction response to the view model's approved-transaction handling,
 * exactly as SubmitResponseAction does.
 */
package com.jalrorex.ui.semiintegration

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard

internal class ProcessResponseAction(
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard,
    private val response: TransactionResponse,
) {
    suspend operator fun invoke() {
        model.handleApprovedTransaction(card, response)
    }
}
