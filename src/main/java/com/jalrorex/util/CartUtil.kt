/*
 * Decides whether adding a unit of an item would exceed its tracked stock, matching the cart entry
 * from CartApi to the price by nabPk. Both checks return false when prices is null or when stock
 * tracking is off.
 */
package com.jalrorex.util

import com.jalrorex.api.CartApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.domain.common.ItemQuantity

class CartUtil {
    companion object {
        private val oneQuantity = ItemQuantity.ONE
    }

    fun checkCartItemOutOfStock(
        prices: DbPrices?, quantity: ItemQuantity, item: InventoryItem?
    ): Boolean {
        return prices?.let { inventoryPrices ->
            val cartItem = CartApi.getCartItems().firstOrNull { it.priceId == inventoryPrices.nabPk }
            // A matching cart entry's trackability takes precedence; the inventory item is used
            // only when no cart entry matches.
            val isTrackable = cartItem?.isTrackable ?: (item != null && item.isTrackable)
            val trackingEnabled = isTrackable && inventoryPrices.stockEnabled
            val isOutOfStock = cartItem?.let { checkSaleItemPriceOutOfStock(inventoryPrices, it) } ?: false
            // Equal quantities are excluded, so this means strictly greater: with stock 5,
            // quantity 6 gives true and quantity 5 gives false.
            val requestedExceedsAvailable = quantity >= inventoryPrices.stockQuantity &&
                    quantity != (inventoryPrices.stockQuantity)
            trackingEnabled && (
                    inventoryPrices.stockQuantity == ItemQuantity.ZERO ||
                            requestedExceedsAvailable ||
                            isOutOfStock
                    )
        } ?: false
    }

    fun checkSaleItemPriceOutOfStock(prices: DbPrices?, item: SaleTransactionItem): Boolean {
        return prices?.let { priceData ->

            val itemQuantity = item.quantity.plus(oneQuantity)
            val remainingItem = priceData.stockQuantity.minus(itemQuantity)

            val trackingEnabled = item.isTrackable && priceData.stockEnabled
            val outOfStock = priceData.stockQuantity == ItemQuantity.ZERO ||
                    remainingItem < ItemQuantity.ZERO
            trackingEnabled && outOfStock
        } ?: false
    }
}
