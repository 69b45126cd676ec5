/*
 * Voids a transaction. It shows a voiding progress dialog in a separately launched coroutine,
 * sends a void request with restocking for the card and the response's transaction, and passes the
 * result to the view model's response-update handling.
 */
package com.jalrorex.ui.semiintegration

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.VoidRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VoidTransactionAction(
    private val card: CreditCard,
    private val response: TransactionResponse,
    private val model: SemiIntegrationViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch { VoidingProgressAction(model).invoke() }
        val request = VoidRequest.Builder()
            .creditCard(card)
            .transaction(response.transaction)
            .restockItem(true)
            .build()
        val result = model.saleService.processVoid(request)
        model.handleResponseUpdate(result, card, response)
    }
}
