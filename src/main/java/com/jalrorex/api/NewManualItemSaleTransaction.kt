/*
 * Inserts a new price row and returns null if the insert throws or does not report exactly one
 * inserted row. It then resolves the category, using the not-categorized category when none is
 * given. When addInventory is true it also appends the sale item to the _items state. It returns a
 * cart line that carries a fresh unique cart id.
 */
package com.jalrorex.api

import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.model.toListState
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import java.sql.SQLException

suspend fun InventoryApi.newManualSaleTransaction(
    dbHelper: CoreDbHelper,
    itemPrice: DbPrices,
    category: Category?,
    addInventory: Boolean,
    saleItem: DbSaleItem,
    quantity: ItemQuantity
): SaleTransactionItem? {
    val created = try {
        // ORMLite's create returns the number of rows inserted, so 1 means the price was stored.
        dbHelper.pricesDao.create(itemPrice) == 1
    } catch (e: SQLException) {
        NABLog.e(InventoryApi.TAG, e)
        return null
    }
    if (!created) {
        return null
    }
    val cat = (category ?: getNotCategorizedCategory())
    if (addInventory) {
        // The inventory item receives the category exactly as passed, which may be null, while the
        // cart line below receives the resolved one. A new list is built from the current items
        // plus this one and then assigned.
        _items.value = InventoryItem(saleItem).apply {
            this.category = category
        }.let {
            (_items.value.items + it).toListState()
        }

    }

    return SaleTransactionItem(/*item*/saleItem, /*quantity*/quantity, /*category*/ cat).apply {
        uniqueCartId = UniqueCartItemIdGenerator.getInstance().uniqueId
    }
}
