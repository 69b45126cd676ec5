/*
 * Contract for inventory access: read an item, create an item entered by hand, and look up an
 * item's prices. Each call suspends and wraps its result in a Try.
 */
package com.jalrorex.domain.inventory

import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.TransactionItem
import com.jalrorex.domain.util.Try
import java.math.BigDecimal

interface InventoryRepo {
    suspend fun getItemById(itemId: Long): Try<InventoryItemDomain>

    suspend fun createManualItem(
        itemName: String?,
        price: Money,
        isTaxable: Boolean,
        upc: String?,
        category: CategoryDomain?,
        isEnabled: Boolean,
        quantity: ItemQuantity,
        addAsButton: Boolean,
        isButtonWithPrice: Boolean,
    ): Try<TransactionItem>

    suspend fun getItemPrices(itemId: Long): Try<List<PricesDomain>>

    /**
     * Looks up the id of the item's price entry for the given price.
     */
    suspend fun getPriceId(itemId: Long, price: BigDecimal): Try<Long>
}
