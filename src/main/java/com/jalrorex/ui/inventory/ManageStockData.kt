/*
 * Holds the item list and the two tracking flags as the screen's UI state.
 */
package com.jalrorex.ui.inventory

import com.jalrorex.api.model.PriceWithStock

data class ManageStockData(
    var stockItemList: List<PriceWithStock> = emptyList(),
    var trackItem: Boolean = false,
    var allowOutOfStock: Boolean = false
) : ManageStockUiState
