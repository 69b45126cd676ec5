/*
 * Runs an inventory search behind a processing dialog, filling only the grid on tablets in grid
 * mode and the list otherwise. A list barcode search with no hits outside sell mode then asks how
 * to add that barcode.
 */
package com.jalrorex.ui.inventory.search

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.enums.SearchMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Searches the inventory for [query].
 *
 * On tablets in grid display mode only the grid adapter is filled.
 * Otherwise the list search runs; a barcode search without matches outside sell mode
 * offers to add the barcode as a new item or to an existing one.
 */
internal suspend fun ItemSearchFragment.searchAndPromptBarcode(
    query: String,
    toolbar: MaterialToolbar
) {
    showProcessingDialog(R.string.loading)

    // This branch returns early, so it clears the dialog and the search flag itself instead of
    // reaching the shared cleanup.
    if (deviceUtil.isTablet() && ItemDisplayMode.inventoryItemDisplayMode == ItemDisplayMode.GRID) {
        val items = withContext(dispatchers.io) {
            mInventoryApi.getItemsBySearchText(query, isBarcodeSearch)
        }
        gridAdapter.setSearchResult(items)
        closeProgressDialog()
        isSearchInProgress = false
        return
    }

    searchByText(query)

    // For example, a barcode search with non-empty searchText and zero list matches prompts unless
    // searchMode is SELL.
    if (isBarcodeSearch && searchAdapter.items.isEmpty() && searchText.isNotEmpty() &&
        searchMode != SearchMode.SELL) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.add_item)
        builder.setMessage(R.string.barcode_add_inventory)
        builder.setNeutralButton(R.string.cancel, null)
        builder.setNegativeButton(R.string.add_as_new) { dialogInterface, _ ->
            dialogInterface.dismiss()
            // The click listener cannot suspend, so the lookup runs on IO inside a new
            // lifecycleScope coroutine, and its own progress dialog closes once the item is
            // created or updated.
            if (mSettingsApi.isBarcodeLookUpServiceEnabled) {
                lifecycleScope.launch(dispatchers.main) {
                    dialogCreator.showProgressDialog(
                        toolbar.context,
                        getString(R.string.please_wait)
                    )
                    val barcodeLookUpData = withContext(dispatchers.io) {
                        mInventoryApi.getBarcodeLookUpData(searchText)
                    }
                    createOrUpdateItemWithBarcode(searchText, true, barcodeLookUpData)
                    dialogCreator.dismissCurrentDialog()
                }
            } else {
                createOrUpdateItemWithBarcode(searchText, true, null)
            }
        }
        // Adding to an existing item is offered only when the inventory already holds items.
        if (mInventoryApi.items.isNotEmpty()) {
            builder.setPositiveButton(R.string.add_to_existing) { dialogInterface, _ ->
                dialogInterface.dismiss()
                createOrUpdateItemWithBarcode(searchText, false, null)
            }
        }
        builder.setCancelable(false).show()
    }

    // This runs right after the prompt appears, not after the user answers, because show() does
    // not wait.
    closeProgressDialog()
    isSearchInProgress = false
}
