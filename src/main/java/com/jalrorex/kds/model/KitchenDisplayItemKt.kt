/*
 * Converts a receipt line into kitchen display items, turning its modifiers into
 * KitchenDisplayModifier entries and requiring a kitchen display line id.
 */
package com.jalrorex.kds.model

import com.jalrorex.api.model.ReceiptItem

fun ReceiptItem.toKitchenDisplayItems() : List<KitchenDisplayItem> {
    val name = getItemAndPriceName()
    val qty = quantity
    val mods = itemModifiers.map { KitchenDisplayModifier(name = it.name, id = "${it.receiptLineItemId}") }
    // A missing line id throws IllegalStateException, so no item is produced for it.
    val lineId = checkNotNull(kitchenDisplayOrderLineItemId) { "Expected Line Item Id" }
    val item = KitchenDisplayItem(
        name = name,
        qty = qty,
        mods = mods,
        id = "$salesItemId",
        lineId = lineId
    )

    // One copy of the item per kitchen display of its category
    val kitchenDisplays = category?.kitchenDisplays
    return if (kitchenDisplays.isNullOrEmpty()) {
        listOf(item)
    } else {
        // With two displays in the category, this returns two copies that differ only in
        // destinationKitchenDisplay.
        kitchenDisplays.map {
            item.copy(destinationKitchenDisplay = it)
        }
    }
}
