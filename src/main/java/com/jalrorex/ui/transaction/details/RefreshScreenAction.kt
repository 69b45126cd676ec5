package com.jalrorex.ui.transaction.details

/** Reloads the transaction for the details screen and dismisses the progress dialog. */
internal suspend fun refreshScreenAction(fragment: TransactionDetailsFragment) {
    // Reload runs first, so the progress dialog stays up until the transaction has been loaded
    // again.
    fragment.loadTransaction()
    fragment.dismissProgressDialog()
}
