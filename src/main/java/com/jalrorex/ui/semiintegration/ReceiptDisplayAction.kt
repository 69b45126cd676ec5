/*
 * Prints the receipt when a printer is connected. Otherwise it stores the receipt and the
 * transaction id in the UI state as printer-selection content and keeps every other field as
 * copied.
 */
package com.jalrorex.ui.semiintegration

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.ui.semiintegration.SemiIntegrationViewModel.SemiIntegrationUiState
import kotlin.Pair

internal class ReceiptDisplayAction(
    private val model: SemiIntegrationViewModel,
    private val transaction: ReceiptTransaction,
    private val receipt: Receipt,
) {
    suspend operator fun invoke() {
        if (model.isPrinterConnected()) {
            model.printReceipt(transaction, receipt)
        } else {
            model.updateUiState { withReceiptState(receipt, transaction) }
        }
    }

    companion object {
        /**
         * The pair holds the receipt first and the transaction's id second.
         */
        private fun SemiIntegrationUiState.withReceiptState(
            receipt: Receipt,
            transaction: ReceiptTransaction,
        ) = copy(
            declinedPrinterSelectionContent = Pair(
                receipt,
                transaction.id,
            ),
        )
    }
}
