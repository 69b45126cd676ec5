/*
 * Handles each UI state the fragment receives. For a pre-auth response update it closes the
 * progress dialog and, if a response is present, hands it on. Any other state is ignored.
 */
package com.jalrorex.ui.transaction

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val fragment: CompletePreAuthFragment,
) : FlowCollector<CompletePreAuthUiState> {
    override suspend fun emit(value: CompletePreAuthUiState) {
        when (value) {
            is PreAuthResponseUpdated -> {
                fragment.closeProgressDialog()
                value.preAuthResponse?.let {
                    fragment.handleTransactionResponse(it)
                }
            }
        }
    }
}
