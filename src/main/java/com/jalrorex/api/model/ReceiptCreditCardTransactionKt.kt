/*
 * Picks which receipt items go back into stock, mapping each item id to its quantity, by checking
 * each item's price record through InventoryApi.
 */
package com.jalrorex.api.model

import androidx.annotation.WorkerThread

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.ItemQuantity

/**
 * Makes one price lookup per item. An item qualifies if it is trackable and has an existing price
 * with stock enabled, or if its price is gone and it is inactive and not an express item. A later
 * duplicate id overwrites an earlier one.
 */
@WorkerThread
fun ReceiptTransaction.getRestockItemsMap(inventoryApi: InventoryApi): Map<Long, ItemQuantity> =
    receipt.receiptItems
        .filter { item ->
            val price: DbPrices? = inventoryApi.getDbPriceByPk(item.priceId)
            // If price was deleted, then the user may restock
            item.trackable && price != null && price.stockEnabled ||
                price == null && !item.active && !item.expressItem
        }.associate { it.id to it.quantity }
