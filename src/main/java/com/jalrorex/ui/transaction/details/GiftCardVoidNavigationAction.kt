package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.domain.giftcard.GiftCardRefundResult

/**
 * Gift card void completion — hands the void navigation back to the fragment.
 *
 * @param transaction The void transaction record.
 * @param result The gift card refund result.
 */
internal suspend fun giftCardVoidNavigationAction(
    fragment: TransactionDetailsFragment,
    transaction: ReceiptVoidTransaction,
    result: GiftCardRefundResult
) {
    // Passes both the void record and gift card refund result unchanged; all navigation decisions
    // stay in the fragment.
    fragment.handleVoidNavigation(transaction, result)
}
