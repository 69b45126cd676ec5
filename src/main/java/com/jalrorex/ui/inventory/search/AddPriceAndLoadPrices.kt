/*
 * Adds a new price to an inventory item and then reloads that item's full price list. The price is
 * created before the list is fetched, so the returned list can include it.
 */
package com.jalrorex.ui.inventory.search

import android.widget.EditText
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.util.Extensions
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money

internal class AddPriceAndLoadPrices(
    private val fragment: ItemSearchFragment,
    private val priceName: String,
    private val priceAmount: String,
    private val item: InventoryItem,
    private val text: EditText
) {
    suspend fun run(): List<DbPrices> {
        fragment.mInventoryApi.newInventoryPrices(priceName, Money(priceAmount), item, text.text.toString(), ItemQuantity.ZERO, false, ItemQuantity.ZERO)
        return Extensions.getPricesList(item, fragment.mInventoryApi)
    }
}
