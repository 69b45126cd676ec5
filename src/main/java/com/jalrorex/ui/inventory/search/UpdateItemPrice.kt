/*
 * Reloads an item's prices into the shared ref and adds a newly created price to it. It then sets
 * the item's default price from the first entry in the list.
 */
package com.jalrorex.ui.inventory.search

import android.widget.EditText
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.util.Extensions
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import kotlin.jvm.internal.Ref

internal class UpdateItemPrice(
    private val ref: Ref.ObjectRef<MutableList<DbPrices>>,
    private val item: InventoryItem,
    private val fragment: ItemSearchFragment,
    private val priceName: String,
    private val priceAmount: String,
    private val text: EditText
) {
    suspend fun run() {
        // The list is loaded first, so the new price is appended after the existing ones.
        ref.element = Extensions.getPricesList(item, fragment.mInventoryApi).toMutableList()
        val prices = fragment.mInventoryApi.newInventoryPrices(priceName, Money(priceAmount), item, text.text.toString(), ItemQuantity.ZERO, false, ItemQuantity.ZERO)
        //add the newly created price to the list
        if (prices != null) {
            ref.element.add(prices)
        }
        //use the first price as default
        ref.element.firstOrNull()?.run {
            // For example, with prices [A, B] and new price C, the list becomes [A, B, C] and the
            // item takes A's price and id. If there are no prices and the create returns null, the
            // item is left unchanged.
            item.price = Money(price)
            item.setPriceId(nabPk)
        }
    }
}
