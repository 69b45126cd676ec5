/*
 * Runs validateTicketAndContinue with false and a callback that restores cash-discount state
 * before entering contactless mode.
 */
package com.jalrorex.ui.sale

suspend fun validateTicketContactlessCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(false) {
    activity.restoreCashDiscountState()
    activity.enterContactlessMode()
}
