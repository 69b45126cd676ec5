/*
 * Closed set of events for the EBT screen, so a when over EbtEvents can cover every case without
 * an else branch.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.api.model.sale.TransactionRequest

sealed class EbtEvents {
    data class Init(val transactionRequest: TransactionRequest? = null) : EbtEvents()
    object ClosedDialog : EbtEvents()
    object OpenConnectScreen : EbtEvents()
    object ClosedOverlay : EbtEvents()
    /**
     * Carries the chosen transaction type with the card number and expiry as plain text, which
     * nothing here checks.
     */
    data class ProcessEbtTransaction(
        val ebtTransactionType: EbtSnapVM.EbtTransactionType,
        val manualInput: String,
        val expirationDate: String
    ) : EbtEvents()

    object PrintBalance : EbtEvents()
}
