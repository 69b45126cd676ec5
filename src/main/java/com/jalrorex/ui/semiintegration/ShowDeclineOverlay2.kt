/*
 * Runs a card's decline stage: it reports the decline, builds overlay content with a retry action,
 * mirrors the title and subtitle to the second screen, and then sets the overlay in the UI state.
 */
package com.jalrorex.ui.semiintegration

import androidx.lifecycle.viewModelScope
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.presentation.model.overlayContentForDecline
import kotlinx.coroutines.launch

/**
 * Sends the decline, then shows it on the second screen and in the overlay.
 */
class ShowDeclineOverlay2(
    private val model: SemiIntegrationViewModel,
    private val card: CreditCard,
    private val response: TransactionResponse
) {
    suspend fun resumeStage() {
        model.sendDeclinedResponse()
        val content = overlayContentForDecline(card, response, model.createDeclineRetryAction(response))
        // This launch runs separately on io, so resumeStage does not wait for it; a null
        // secondScreenService skips the call.
        model.viewModelScope.launch(model.dispatchers.io) {
            model.secondScreenService?.showDeclineView(
                content.title?.getString(model.context),
                content.subtitle?.getString(model.context),
                null,
                1
            )
        }
        model.updateUiState { copy(overlayDialogContent = content) }
    }
}
