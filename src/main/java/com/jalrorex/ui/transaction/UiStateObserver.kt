/*
 * Collects the view model's UI state into the fragment and suspends until the flow ends.
 */
package com.jalrorex.ui.transaction

internal class UiStateObserver(
    private val fragment: CompletePreAuthFragment,
) {
    suspend fun execute() {
        fragment.viewModel.uiState
            .collect(UiStateCollector(fragment))
    }
}
