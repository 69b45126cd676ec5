/*
 * Loads the inventory item list from the inventory API, running the call on the I/O dispatcher so
 * the calling coroutine's thread is not blocked.
 */
package com.jalrorex.ui.navigation

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.withContext

class GetInventoryItemsUseCase(
    private val inventoryApi: InventoryApi,
    val dispatchers: CoroutineDispatchers
) : SuspendUseCase<Void?, List<InventoryItem>> {

    /**
     * Takes no input, and params is ignored.
     */
    override suspend fun run(params: Void?): List<InventoryItem> {
        return withContext(dispatchers.io) {
            inventoryApi.getItems()
        }
    }
}
