package com.jalrorex.ui.sale

import com.jalrorex.core.BaseReaderActivityExt

/**
 * The activity fills both leading parameters, and card fields are read only when the block runs.
 */
suspend fun validateTicketKeyedEntryCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(false) {
    BaseReaderActivityExt.validateKeyedEntryAndProcessTxn(
        activity,
        activity,
        activity.getCardNumber2(),
        activity.expirationDate,
        activity.cvv,
        activity.billingStreet,
        activity.zipCode
    )
}
