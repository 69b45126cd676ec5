/*
 * Runs validateTicketAndContinue with true and a callback that shows the card-read UI in
 * GiftCardMode.ACCEPT.
 */
package com.jalrorex.ui.sale

import com.jalrorex.domain.giftcard.GiftCardMode

suspend fun validateTicketAcceptCardCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(true) {
    activity.showCardReadUI(GiftCardMode.ACCEPT)
}
