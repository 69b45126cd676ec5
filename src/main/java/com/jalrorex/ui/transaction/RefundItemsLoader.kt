/*
 * Builds one refund row per receipt item from its sales item, optional price record and stock
 * flag, all fetched through the fragment's InventoryApi.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.models.RefundItemData

internal class RefundItemsLoader(
    private val fragment: RefundFragment
) {

    suspend fun load(): List<RefundItemData> {

        // Items are handled one after another with up to three lookups each. An empty receipt
        // gives an empty list.
        return fragment.receipt.receiptItems.map { item ->

            val salesItem = fragment.inventoryApi.getItemByNabPk(item.salesItemId)

            // A priceId of -1 skips the price lookup and leaves dbPrice null.
            val dbPrice =
                if (item.priceId != -1L)
                    fragment.inventoryApi.getDbPriceByPk(item.priceId)
                else null

            val isStock = fragment.inventoryApi.isStockItem(item)

            RefundItemData(item, salesItem, dbPrice, isStock)
        }
    }
}
