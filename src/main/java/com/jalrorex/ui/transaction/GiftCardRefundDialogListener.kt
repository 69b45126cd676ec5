/*
 * Closes the overlay when the first dialog action is clicked. It then passes the refund result's
 * id, the transaction's receipt and the transaction itself to the fragment's post-refund
 * navigation.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener

// Dismisses the gift card refund dialog and continues with the refund navigation
class GiftCardRefundDialogListener(
    private val fragment:RefundFragment,
    private val result: GiftCardRefundResult,
    private val transaction: ReceiptTransaction
) : SimpleOverlayDialogActionListener() {
    override fun onAction1Clicked() {
        fragment.overlayDialogManager.dismissOverlayDialog()
        // The overlay is dismissed before navigation starts.
        fragment.navigateAfterRefund(result.id, transaction.receipt, transaction)
    }
}
