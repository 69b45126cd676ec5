/*
 * Shows the approved view on the second screen, if that service is present, and then restores the
 * cash-discounting state, but only when the approved flag passed in is false.
 */
package com.jalrorex.ui.semiintegration

import ban.card.payanywhere.R
import com.jalrorex.api.model.CreditCard

internal class ApprovedNotifyAction(
    private val approved: Boolean,
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard,
) {
    suspend operator fun invoke() {
        if (!approved) {
            // Without a second-screen service the view is skipped, but the cash-discounting state
            // is still restored below.
            model.secondScreenService?.let {
                val title = model.context.getString(R.string.approved)
                val message = model.context.getString(
                    model.secondScreenStringProvider.approvedSecondaryMessage(
                        card.isEmv,
                        false,
                    ),
                )
                it.showApprovedView(title, message, null, 1)
            }
            model.restoreCashDiscountingState()
        }
    }
}
