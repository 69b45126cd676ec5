/*
 * Runs validateTicketAndContinue with false and a callback that opens send-as-invoice.
 */
package com.jalrorex.ui.sale

suspend fun validateTicketInvoiceCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(false) {
    activity.openSendAsInvoice()
}
