/*
 * Runs a barcode search on the fragment once its view lifecycle is at least RESUMED, suspending
 * until then.
 */
package com.jalrorex.ui.inventory.search

import androidx.lifecycle.withResumed

internal class BarcodeScanSearch(
    private val fragment: ItemSearchFragment,
    private val barcode: String
) {
    suspend fun run() = fragment.viewLifecycleOwner.lifecycle.withResumed {
        fragment.searchByBarcode(barcode)
    }
}
