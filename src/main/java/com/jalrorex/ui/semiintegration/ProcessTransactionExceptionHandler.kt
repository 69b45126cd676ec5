/*
 * A coroutine exception handler bound to one card: when a coroutine carrying it fails, it logs the
 * throwable and starts error handling for that card.
 */
package com.jalrorex.ui.semiintegration

import androidx.lifecycle.viewModelScope
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Logs failures of processTransaction and handles the error for the card.
 */
class ProcessTransactionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e(SemiIntegrationViewModel.TAG, "Transaction Processing Exception", exception)
        // handleException is not a suspend function, so the error path runs in a new
        // viewModelScope coroutine, not the failed one.
        model.viewModelScope.launch { model.processTransactionError(card) }
    }
}
