/*
 * Runs validateTicketAndContinue with false and a callback that sends keyed card details to
 * validateKeyedEntryAndProcessTxn.
 */
package com.jalrorex.ui.sale

import com.jalrorex.core.validateKeyedEntryAndProcessTxn

suspend fun validateTicketKeyedEntryCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(false) {
    // The card fields are read from the activity only when the callback runs, and the activity is
    // also passed in as the first argument.
    activity.validateKeyedEntryAndProcessTxn(
        activity,
        activity.getCardNumber2(),
        activity.getExpirationDate(),
        activity.getCvv(),
        activity.getBillingStreet(),
        activity.getZipCode()
    )
}
