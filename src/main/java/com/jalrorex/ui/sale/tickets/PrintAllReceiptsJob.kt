/*
 * Prints the receipts for a created ticket, then closes the progress dialog and shows the
 * created-ticket state. A progress dialog goes up first. In QSR mode with the kitchen printer
 * enabled, the ticket is sent to the stations. Otherwise each selected printer prints in turn on
 * the IO dispatcher, and each result replaces the snackbar content. The final state update runs on
 * both paths.
 */
package com.jalrorex.ui.sale.tickets

import ban.card.payanywhere.R

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.printer.model.ReceiptOptionInfo

import kotlinx.coroutines.withContext

internal suspend fun CreateTicketTabViewModel.printAllReceipts(
    receipt: Receipt,
    ticketTab: TicketTab,
    transaction: ReceiptTransaction?
) {
    showProgressDialog(R.string.printing)
    if (settingsApi.qsrMode && settingsApi.kitchenPrinterEnabled) {
        printTicketAtStations(receipt, ticketTab)
    } else {
        val receiptOptionInfo = ReceiptOptionInfo(
            printerApi.numberCopies
        )
        for (printer in getSelectedPrinters()) {
            // Printing runs on the IO dispatcher, and the loop waits for each printer before
            // moving to the next, so printers never print in parallel.
            val isSuccess = withContext(dispatchers.io) {
                printer.print(context, transaction, receipt, receiptOptionInfo, ticketTab)
            }
            val snackbarContent: SnackbarContent =
                when (isSuccess) {
                    true -> {
                        SnackbarContent(
                            message = stringRes(R.string.print_success),
                        )
                    }

                    false -> {
                        SnackbarContent(
                            message = stringRes(R.string.print_error),
                        )
                    }
                }
            // Each printer overwrites the snackbar content, so after the loop the state holds only
            // the latest printer's result.
            updateUiState {
                this.copy(snackbarContent = snackbarContent)
            }
        }
    }
    // Printing done: dismiss the dialog and show the created ticket
    updateUiState {
        val state = this.copy()
        dismissDialog(state)
        showTicketCreated(state)
    }
}
