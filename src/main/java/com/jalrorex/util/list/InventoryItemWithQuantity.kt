/*
 * Pairs an inventory item with its quantity in the cart, which defaults to zero.
 */
package com.jalrorex.util.list

import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.common.ItemQuantity

data class InventoryItemWithQuantity(
    val item: InventoryItem,
    val quantityInCart: ItemQuantity = ItemQuantity.ZERO
)
