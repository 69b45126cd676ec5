/*
 * Saves the cart to the current receipt, refuses totals over the transaction limit, then has the
 * sale service create a receipt carrying the invoice fields from the params and wraps the outcome
 * in Try. The live-mode flag picks the call: in live mode a PaymentRequest is built, otherwise the
 * positional createReceipt overload is used. Both paths pass a null first argument, false for
 * external notification and an empty customer transaction id. The result is stored in the
 * createdReceipt field before it is returned.
 */
package com.jalrorex.ui.sale.invoice.usecases

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.NabException
import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.RecurringInvoice
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.Try

class CreateReceiptUseCase(
    private val generalApi: GeneralApi,
    private val saleService: ISaleService
) : SuspendUseCase<CreateReceiptUseCase.CreateReceiptParams, Try<ReceiptResponse?>> {

    /**
     * Kept across calls; a run whose cart save returns null fails before reading it.
     */
    private var createdReceipt: ReceiptResponse? = null

    /**
     * Exceptions from any service call are caught and returned as Try.Fail instead of being
     * thrown. The early returns inside the try leave with their own Fail values.
     */
    override suspend fun run(params: CreateReceiptParams): Try<ReceiptResponse?> {
        return try {
            // Save cart to current receipt
            val receipt = saleService.saveCartToCurrentReceipt(null, params.addServiceFee)

            // Creating receipt
            if (receipt != null) {
                // Check if transaction limit exceeded
                if (receipt.receiptTotal.isTransactionLimitExceeded()) {
                    // This returns before any creation call. An over-limit cart is still saved to
                    // the current receipt, but no receipt is created from it.
                    return Try.Fail(NabException(NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED))
                }

                // Both branches pass the same values, except that allowForTip reaches only the
                // builder and has no place in the positional call.
                if (generalApi.isLiveMode) {
                    val paymentRequest =
                        PaymentRequest.Builder()
                            .receipt(receipt)
                            .invoiceName(params.invoiceName)
                            .isInvoice(params.isInvoice)
                            .invoiceDueDate(params.dueDate)
                            .invoiceCustomerId(params.customerId)
                            .invoicePayanywhereCustomerId(params.payAnywhereCustomerId)
                            .invoiceNumber(params.invoiceNumber)
                            .isRecurringInvoice(params.isRecurringInvoice)
                            .recurringInvoice(params.recurringInvoice)
                            .externalNotificationRequired(false)
                            .customerTransactionId("")
                            .ticketTab(params.ticketTab)
                            .addServiceFee(params.addServiceFee)
                            .allowTip(params.allowForTip)
                            .build()

                    createdReceipt = saleService.createReceipt(null, paymentRequest)
                } else {
                    // Positional: token, receipt, invoice name, invoice flag, due date, customer
                    // id, PayAnywhere customer id, invoice number, recurring flag, recurring
                    // invoice, external notification, customer transaction id, ticket, service fee.
                    createdReceipt = saleService.createReceipt(
                        null,
                        receipt,
                        params.invoiceName,
                        params.isInvoice,
                        params.dueDate,
                        params.customerId,
                        params.payAnywhereCustomerId,
                        params.invoiceNumber,
                        params.isRecurringInvoice,
                        params.recurringInvoice,
                        false,
                        "",
                        params.ticketTab,
                        params.addServiceFee
                    )
                }
            } else {
                // A null save result stops the run here, so the createdReceipt value left from an
                // earlier run is never returned for this call.
                return Try.Fail(IllegalStateException("Cart could not be saved to the current receipt"))
            }
            // If createReceipt itself returned null, Success wraps that null unchanged.
            Try.Success(createdReceipt)
        } catch (e: Exception) {
            Try.Fail(e)
        }
    }

    /**
     * Values are forwarded as given. ticketTab is the only nullable field, and the dueDate and
     * invoiceNumber strings are not checked here.
     */
    data class CreateReceiptParams(
        val invoiceName: String,
        val isInvoice: Boolean,
        val dueDate: String,
        val customerId: Int,
        val payAnywhereCustomerId: Int,
        val invoiceNumber: String,
        val isRecurringInvoice: Boolean,
        val recurringInvoice: RecurringInvoice,
        val ticketTab: TicketTab?,
        val allowForTip: Boolean,
        val addServiceFee: Boolean
    )
}
