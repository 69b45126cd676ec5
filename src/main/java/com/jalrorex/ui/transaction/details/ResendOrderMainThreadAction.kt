package com.jalrorex.ui.transaction.details

import ban.card.payanywhere.R

/**
 * Shows the "failed to resend order" alert through the fragment's
 * alert-dialog path.
 */
class ResendOrderMainThreadAction(
    private val fragment: TransactionDetailsFragment
) {
    /**
     * Only shows the alert; it does not retry the resend or change any transaction state.
     */
    suspend operator fun invoke() {
        fragment.showAlertDialog(R.string.failed_to_resend_order_error)
    }
}
