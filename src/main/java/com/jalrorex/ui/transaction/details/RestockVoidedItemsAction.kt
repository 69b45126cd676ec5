package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptVoidTransaction

/**
 * Restocks inventory for non-express items in a voided transaction.
 *
 * Adds the quantity of each non-express, trackable item back to its inventory
 * price when that price has stock enabled.
 *
 * @param transaction The voided transaction
 * @param fragment The fragment providing the inventory API
 */
internal suspend fun restockVoidedItemsAction(
    transaction: ReceiptVoidTransaction,
    fragment: TransactionDetailsFragment
) {
    // A missing receipt or item list does nothing; express items are skipped and never restocked.
    transaction.receipt?.receiptItems
        ?.filterNot { it.expressItem }
        ?.forEach { itemToRestock: ReceiptItem ->
            val inventoryPrice = fragment.inventoryApi.getDbPriceByPk(itemToRestock.priceId)
            // Items whose price row is gone, untracked items or prices without stock enabled are
            // left untouched.
            if (inventoryPrice != null &&
                itemToRestock.trackable &&
                inventoryPrice.stockEnabled
            ) {
                // Quantity is added back to current stock, so 5 in stock plus a voided quantity of
                // 2 saves 7; running it twice adds twice.
                inventoryPrice.stockQuantity += itemToRestock.quantity
                fragment.inventoryApi.editInventoryPrices(inventoryPrice)
            }
        }
}
