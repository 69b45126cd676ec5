/*
 * Feeds every sell view model UI state to the fragment's stateCollector, suspending while
 * collection runs.
 */
package com.jalrorex.ui.sale

suspend fun SellFragment.collectUiState() {

    viewModel.uiState.collect(stateCollector)
}
