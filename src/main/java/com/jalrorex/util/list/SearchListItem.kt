/*
 * Pairs an inventory item with the prices to show for it.
 */
package com.jalrorex.util.list

import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem

data class SearchListItem(
    val inventoryItem: InventoryItem,
    val prices: List<DbPrices>
)
