package com.jalrorex.ui.semiintegration

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DelayedResultAction(
    private val partial: Boolean,
    private val response: TransactionResponse,
    private val card: CreditCard,
    private val model: SemiIntegrationViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Starts unset; the overlay's accept button or the timeout sets it.
        val successNotified = AtomicBoolean(false)
        scope.launch { OverlayContentAction(partial, response, card, model).invoke(successNotified) }
        // Waits 5 seconds (5000 ms) regardless of when the overlay is shown.
        delay(TimeUnit.SECONDS.toMillis(5))
        // Notify automatically when the overlay was not acted on in time.
        if (successNotified.compareAndSet(false, true)) model.notifyTransactionSuccess(response, card)
    }
}
