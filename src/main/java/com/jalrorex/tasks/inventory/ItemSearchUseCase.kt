/*
 * Searches inventory items by free text by forwarding the query to the inventory API as a
 * suspending use case.
 */
package com.jalrorex.tasks.inventory

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.base.SuspendUseCase

class ItemSearchUseCase(
    private val inventoryApi: InventoryApi
) : SuspendUseCase<ItemSearchUseCase.ItemSearchParams, List<InventoryItem>> {

    override suspend fun run(params: ItemSearchParams): List<InventoryItem> {
        // The query goes through unchanged. No trimming or empty-string check happens here.
        return inventoryApi.getItemsBySearchText(params.query)
    }

    data class ItemSearchParams(val query: String)
}
