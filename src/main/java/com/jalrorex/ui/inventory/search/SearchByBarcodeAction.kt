/*
 * Wraps a barcode search as a no-argument function so it can be invoked later.
 */
package com.jalrorex.ui.inventory.search

internal class SearchByBarcodeAction(
    private val fragment: ItemSearchFragment,
    private val barcode: String
) : () -> Unit {
    override fun invoke() {
        fragment.searchByBarcode(barcode)
    }
}
