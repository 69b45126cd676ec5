package com.jalrorex.api

import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem

suspend fun InventoryApi.lookupPriceId(lineItem: ReceiptItem, item: InventoryItem): Long? {
    // A positive priceId on the line item is trusted as is; zero or negative triggers a match by
    // unit price.
    return if (lineItem.priceId > 0) {
        lineItem.priceId
    } else {
        var priceId: Long? = -1L
        val inventoryPrices = getItemPrices(item)
        for (price in inventoryPrices) {
            // BigDecimal equality compares scale too, so 1.5 and 1.50 do not match.
            if (price.price == lineItem.unitPrice.toBigDecimal()) {
                priceId = price.nabPk
                break
            }
        }
        // Returns -1 when no stored price equals the unit price.
        priceId
    }
}
