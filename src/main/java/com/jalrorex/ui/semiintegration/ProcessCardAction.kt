package com.jalrorex.ui.semiintegration

import com.jalrorex.api.model.CreditCard

/**
 * Processes the transaction for the given card.
 */
class ProcessCardAction(
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard
) {
    /**
     * Passes true as the second argument, unlike the reader path, which relies on the default.
     */
    suspend fun resumeStage() {
        model.processTransaction(card, true)
    }
}
