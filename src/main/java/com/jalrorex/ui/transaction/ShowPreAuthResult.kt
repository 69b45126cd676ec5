/*
 * Closes the overlay dialog and moves on from a pre-auth response, but only while the hosting
 * activity is a BaseActivity that reports itself valid.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.BaseActivity

internal class ShowPreAuthResult(
    private val fragment: CompletePreAuthFragment,
    private val response: TransactionResponse,
) {
    fun execute() {
        val activity = fragment.activity as? BaseActivity
        if (activity != null && activity.isActivityValid()) {
            fragment.overlayDialogManager.dismissOverlayDialog()
            fragment.navigateAfterTransaction(response)
        }
    }
}
