/*
 * Groups a receipt line with its optional inventory item and prices, plus a stock-item flag.
 */
package com.jalrorex.models

import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem

data class RefundItemData(
    val receiptItem: ReceiptItem,
    val inventoryItem: InventoryItem?,
    val prices: DbPrices?,
    val isStockItem: Boolean
)
