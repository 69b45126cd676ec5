/*
 * Returns the receipt line's own priceId when it is positive; otherwise it searches the item's
 * prices for the first one equal in value to the line's unit price.
 */
package com.jalrorex.api

import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem

suspend fun InventoryApi.lookupPriceId(lineItem: ReceiptItem, item: InventoryItem): Long? {
    return if (lineItem.priceId > 0) {
        lineItem.priceId
    } else {
        // Stays -1 when no price matches; for a unit price of 2.0 against prices 1.5 and 2.00, the
        // second price's nabPk is returned.
        var priceId: Long? = -1L
        val inventoryPrices = getItemPrices(item)
        for (price in inventoryPrices) {
            // BigDecimal equality compares scale too, so compareTo is used and 1.5 matches 1.50.
            if (price.price?.compareTo(lineItem.unitPrice.toBigDecimal()) == 0) {
                priceId = price.nabPk
                break
            }
        }
        priceId
    }
}
