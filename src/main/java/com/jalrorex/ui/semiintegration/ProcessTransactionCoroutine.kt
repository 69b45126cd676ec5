/*
 * Passes a newly constructed default TransactionResponse for the card straight to the view model's
 * response handler.
 */
package com.jalrorex.ui.semiintegration

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard

internal suspend fun processTransactionCoroutine(viewModel: SemiIntegrationViewModel, card: CreditCard) {
    val response = TransactionResponse()
    viewModel.handleTransactionResponse(card, response)
}
