/*
 * Turns the view model's UI states into screen actions for the invoice fragment: a successful send
 * closes the progress dialog and shows a success alert, while the initial state does nothing.
 */
package com.jalrorex.ui.sale.invoice

import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val fragment: SendAsInvoiceFragment
) : FlowCollector<SendAsInvoiceUiState> {

    override suspend fun emit(state: SendAsInvoiceUiState) {
        when (state) {
            is ReceiptSendSuccessful -> {
                fragment.closeProgressDialog()
                fragment.successMessage = fragment.getString(R.string.invoice_sent)
                fragment.showAlertDialog(
                    fragment.getString(R.string.success), fragment.successMessage
                ) { dialog, _ ->
                    dialog.dismiss()
                    // Only when the alert is dismissed is the cart destroyed and reinitialized,
                    // before returning home with a cleared task.
                    CartApi.destroyCart()
                    CartApi.init()
                    fragment.startHomeActivityClearTopAndTask()
                }
            }
            is InitialStateInvoice -> {
                // Do nothing
            }
        }
    }
}
