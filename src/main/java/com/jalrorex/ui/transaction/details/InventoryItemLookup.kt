package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem

/**
 * Fetches the [InventoryItem] for a [ReceiptItem]'s sales item id through the
 * fragment's inventory API.
 */
class InventoryItemLookup(
    private val fragment: TransactionDetailsFragment,
    private val item: ReceiptItem
) {
    /**
     * Returns null when the lookup finds no item for this salesItemId, so callers must handle a
     * missing inventory item.
     */
    suspend operator fun invoke(): InventoryItem? = fragment.inventoryApi.getItemByNabPk(item.salesItemId)
}
