/*
 * Puts a progress dialog with the voiding message into the UI state and copies every other field
 * unchanged.
 */
package com.jalrorex.ui.semiintegration

import ban.card.payanywhere.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.ui.semiintegration.SemiIntegrationViewModel.SemiIntegrationUiState

internal class VoidingProgressAction(
    private val model: SemiIntegrationViewModel,
) {
    suspend operator fun invoke() {
        model.updateUiState { withVoidingProgress() }
    }

    companion object {
        /**
         * Only dialogContent is replaced, so any overlay already held in overlayDialogContent
         * stays set next to the progress dialog.
         */
        private fun SemiIntegrationUiState.withVoidingProgress() =
            copy(
                dialogContent = DialogContent.ProgressDialogContent(
                    message = stringRes(R.string.voiding_transaction),
                ),
            )
    }
}
