/*
 * Handles every error by throwing IllegalStateException, naming OpenTransactionListListener as the
 * context type required.
 */
package com.jalrorex.transaction

import android.content.Context

class OpenTransactionListenerErrorHandler : OpenTransactionsListFragment.IOpenTransactionListenerErrorHandler {

    override fun handleError(context: Context) {
        throw IllegalStateException(
            "Context must be of type: ${OpenTransactionsListFragment.OpenTransactionListListener::class.java.simpleName}"
        )
    }
}
