package com.jalrorex.ui.semiintegration

import com.jalrorex.api.model.CreditCard

/**
 * Processes a card reported by the reader listener.
 */
class ReaderCardProcessing(
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard
) {
    suspend fun resumeStage() {
        // Uses the default for the second parameter, unlike ProcessCardAction.
        model.processTransaction(card)
    }
}
