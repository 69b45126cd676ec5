/*
 * Turns the invoice form's inputs into a receipt request and reports the outcome to the screen.
 * createReceipt first posts a progress dialog effect, then runs CreateReceiptUseCase on the IO
 * dispatcher. A failure becomes an alert dialog effect, and a success that carries an error
 * message becomes an alert showing that text. A success with no error message moves the UI state
 * to ReceiptSendSuccessful. The state starts at InitialStateInvoice, and in this class that is the
 * only change made to it.
 */
package com.jalrorex.ui.sale.invoice

import android.content.Context

import androidx.lifecycle.viewModelScope

import ban.card.payanywhere.R

import com.jalrorex.api.NabException
import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.model.RecurringInvoice
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.presentation.model.DialogContent.AlertDialogContent
import com.jalrorex.presentation.model.DialogContent.ProgressDialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.ui.sale.invoice.usecases.CreateReceiptUseCase

import kotlinx.coroutines.launch

class SendAsInvoiceViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val createReceiptUseCase: CreateReceiptUseCase
) : BaseViewModel<SendAsInvoiceUiState>(context, dispatchers) {
    override fun initialState(): InitialStateInvoice = InitialStateInvoice

    fun createReceipt(
        invoiceName: String,
        isInvoice: Boolean,
        dueDate: String,
        dueDays: Int,
        reminderDays: Int,
        invoiceNumber: String,
        automatedInvoiceFlag: Boolean,
        recurringInvoice: RecurringInvoice,
        ticketTab: TicketTab?,
        enableTip: Boolean,
        serviceFee: Boolean
    ) {
        // The progress dialog is posted before the coroutine is launched, so it comes before any
        // effect that reports the result.
        postViewEffect(DialogViewEffect(ProgressDialogContent(stringRes(R.string.processing))))

        // The coroutine is tied to viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch(dispatchers.io) {
            val result = createReceiptUseCase.run(
                CreateReceiptUseCase.CreateReceiptParams(
                    invoiceName, isInvoice, dueDate, dueDays, reminderDays, invoiceNumber,
                    automatedInvoiceFlag, recurringInvoice, ticketTab, enableTip, serviceFee
                )
            )

            when (result) {
                is Try.Fail -> {
                    // as? gives null for any throwable that is not a NabException. Then e?.reason
                    // is null, the limit check is false, and the generic error dialog is chosen.
                    val e = result.throwable as? NabException

                    val hasHighTransactionWarning =
                        e?.reason == NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED

                    // Only TRANSACTION_LIMIT_EXCEEDED gets its own title and message. Every other
                    // failure reason shares the general_error text.
                    val dialogContent = when {
                        hasHighTransactionWarning -> {
                            AlertDialogContent(
                                stringRes(R.string.high_transaction_warning_message),
                                stringRes(R.string.high_transaction_warning_title)
                            )
                        }

                        else -> {
                            AlertDialogContent(
                                stringRes(R.string.general_error),
                                stringRes(R.string.error)
                            )
                        }
                    }
                    postViewEffect(DialogViewEffect(dialogContent))
                }

                is Try.Success -> {
                    val receiptResponse: ReceiptResponse? = result.data
                    // A null response and a null errorMessage both count as success. Any non-null
                    // message, even an empty one, is shown as plain text in an alert.
                    val errorMessage = receiptResponse?.errorMessage

                    if (errorMessage != null) {
                        postViewEffect(DialogViewEffect(AlertDialogContent(textOnly(errorMessage))))
                    } else {
                        // This is the only path that changes the UI state. Every other outcome is
                        // delivered as a one-off dialog effect.
                        updateUiState {
                            ReceiptSendSuccessful
                        }
                    }
                }
            }
        }
    }
}
