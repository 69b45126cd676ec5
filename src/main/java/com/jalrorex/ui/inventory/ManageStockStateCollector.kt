/*
 * Applies each ManageStockData state to ManageStockFragment's views. It sets both switches,
 * refreshes the adapter with the list and the trackItem flag, and shows the stock list only while
 * tracking is on. It reads fragment.adapter, so the fragment must set up its views before
 * collecting.
 */
package com.jalrorex.ui.inventory

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

internal class ManageStockStateCollector(private val fragment: ManageStockFragment) :
    FlowCollector<ManageStockUiState> {

    override suspend fun emit(value: ManageStockUiState) {
        when (value) {
            is ManageStockData -> {
                fragment.binding.trackItemSwitch.isChecked = value.trackItem
                fragment.binding.allowOutOfStockSwitch.isChecked = value.allowOutOfStock
                fragment.adapter.refresh(value.stockItemList, value.trackItem)

                if (value.trackItem) {
                    fragment.binding.stockRowList.visibility = View.VISIBLE
                } else {
                    // INVISIBLE hides the list but keeps its space in the layout.
                    fragment.binding.stockRowList.visibility = View.INVISIBLE
                }
            }
        }
    }
}
