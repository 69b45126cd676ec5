/*
 * Shows a retry dialog with the try-again error text and hands it a block that removes all
 * transparent views.
 */
package com.jalrorex.core

import com.jalrorex.panywhere.presentation.R

class ErrorTryAgainRunnable(private val activity: BaseReaderActivity) : Runnable {
    override fun run() {
        activity.showRetryDialog(message = activity.getString(R.string.error_try_again)) {
            activity.removeAllTransparentView()
        }
    }
}
