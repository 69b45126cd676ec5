package com.jalrorex.ui.sale

/**
 * Method to observe soldByViewModel to track whether list of
 * employees is updated to perform further action
 */
suspend fun SellFragment.collectSoldByState() {

    // Collect never returns while the flow stays active, so the caller's coroutine scope bounds
    // how long this runs.
    soldByViewModel.uiState.collect(SoldByStateCollector(this))
}
