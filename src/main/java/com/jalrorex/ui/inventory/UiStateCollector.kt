package com.jalrorex.ui.inventory

/**
 * Collects UI state from the view model into the fragment.
 */
internal class UiStateCollector(
    private val fragment: AddItemDialogFragment,
) {
    suspend fun execute() {
        // Suspends for as long as the flow emits; the fragment itself is the collector.
        fragment.viewModel.uiState.collect(fragment)
    }
}
