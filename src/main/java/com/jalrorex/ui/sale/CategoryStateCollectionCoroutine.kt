package com.jalrorex.ui.sale

/**
 * Method to observe inventoryCategoriesViewModel whether list of selected category is updated and
 * prepares itemlist for the list
 */
suspend fun SellFragment.collectCategoryState() {

    // Suspends until cancelled. Each emission goes to one collector that is bound to this
    // fragment.
    inventoryCategoriesViewModel.uiState.collect(CategoryStateCollector(this))
}
