/*
 * Finishes submitting a ticket tab. It copies the tab's name, note, seller and identifier onto the
 * receipt and, in QSR mode, sends kitchen display orders. It then either prints or reports the
 * outcome. When printing is requested, the print job is launched in the view model scope and shows
 * the created ticket itself. Otherwise an offline device gets a retry or other-payment alert, and
 * an online device goes straight to the created-ticket state.
 */
package com.jalrorex.ui.sale.tickets

import androidx.lifecycle.viewModelScope

import ban.card.payanywhere.R

import com.google.android.material.snackbar.Snackbar

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.kds.model.toKitchenDisplayOrders
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.ui.helpers.KitchenDisplayUiHelper

import kotlinx.coroutines.launch

private suspend fun CreateTicketTabViewModel.submitTicket(
    receipt: Receipt,
    ticketTab: TicketTab,
    transactionResponse: TransactionResponse?
) {
    // The receipt is filled in before kitchen orders or printouts are built from it, so both carry
    // the ticket's details. The seller name is resolved against the employee list currently held
    // in UI state.
    receipt.ticketName = ticketTab.ticketName
    receipt.soldByOverrideName =
        findEmployeeNameById(receipt.soldByOverride, _uiState.value.employeesList)
    receipt.ticketNote = ticketTab.ticketNote
    receipt.identifierName = selectedIdentifier?.name
    // The transaction is looked up only when the response carries an id. Otherwise it stays null,
    // and printing runs without one.
    val transaction: ReceiptTransaction? = transactionResponse?.mTransactionId?.let {
        receipt.getTransactionById(
            it
        )
    }

    if (settingsApi.qsrMode) {
        // Without a ticket order id, no kitchen orders are sent and a long snackbar reports this
        // instead.
        ticketTab.ticketOrderId?.let { ticketOrderId ->
            val kdsOrders = transactionResponse?.let {
                it.toKitchenDisplayOrders(ticketOrderId)
            } ?: receipt.toKitchenDisplayOrders(ticketOrderId)
            KitchenDisplayUiHelper
                .sendOrderToKitchenDisplay(
                    orders = kdsOrders,
                    onShowDialog = {
                        showDialog(it)
                    }
                )
        } ?: run { showMessage("No Ticket Order Id has been set for Ticket", true) }
    }
    if (_uiState.value.printTicket) {
        // Printing is launched rather than awaited, so submitTicket returns before printing
        // finishes.
        viewModelScope.launch {
            printAllReceipts(
                receipt = receipt,
                ticketTab = ticketTab,
                transaction = transaction
            )
        }
    } else {
        // On this path the created-ticket state is shown only when the device is online. When
        // offline, the user stays on an alert whose two buttons both just dismiss it.
        when (connectivityVerifier.isConnectedToInternet()) {
            false -> {
                // With store-and-forward enabled, the message points to manual card payment
                // instead of a plain connection error.
                val subMessage =
                    if (settingsApi.storeForwardEnabled) stringRes(R.string.connecting_error_manual_card_payment) else stringRes(
                        R.string.connection_error
                    )
                val title = stringRes(R.string.error)
                val primary = stringRes(R.string.try_again_button)
                val secondary =
                    stringRes(R.string.use_another_payment_method)
                updateUiState {
                    this.copy(
                        dialogContent = DialogContent.AlertDialogContent(
                            message = subMessage,
                            title = title,
                            positiveButtonText = primary,
                            negativeButtonText = secondary,
                            positiveAction = { dialogInterface -> dialogInterface.dismiss() },
                            negativeAction = { dialogInterface -> dialogInterface.dismiss() }
                        )
                    )
                }
            }

            true -> {
                updateUiState { showTicketCreated(this.copy()) }
            }
        }
    }
}

/**
 * Replaces any dialog content currently in state with the given one.
 */
private fun CreateTicketTabViewModel.showDialog(dialogContent: DialogContent) {
    updateUiState { this.copy(dialogContent = dialogContent) }
}

/** Shows [message] in the screen's snackbar, for the long duration when [long] is set. */
private fun CreateTicketTabViewModel.showMessage(message: String, long: Boolean) {
    val duration = if (long) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
    updateUiState { this.copy(snackbarContent = SnackbarContent(textOnly(message), duration)) }
}
