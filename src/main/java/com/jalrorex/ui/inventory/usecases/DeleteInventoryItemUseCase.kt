/*
 * Deletes an inventory item. In test drive mode, only the local deleteItem runs and success is
 * reported. Otherwise deleteInventoryItem decides the result, and any response other than
 * InventoryResponse.OK becomes a Fail carrying the API's error message.
 */
package com.jalrorex.ui.inventory.usecases

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.domain.util.Try

class DeleteInventoryItemUseCase(private val inventoryApi: InventoryApi,
                                 private val generalApi: GeneralApi) :
    SuspendUseCase<DeleteInventoryItemUseCase.DeleteInventoryItemParams, Try<DeleteInventoryItemUseCase.DeleteInventoryItemResponse>> {

    data class DeleteInventoryItemParams(val item: InventoryItem)
    data class DeleteInventoryItemResponse(val result: Boolean)

    override suspend fun run(params: DeleteInventoryItemParams): Try<DeleteInventoryItemResponse> {
        return try {
            if (generalApi.isTestDrive) {
                inventoryApi.deleteItem(params.item)
                // Test drive never checks an InventoryResponse, so it reports true unless
                // deleteItem throws.
                return Try.Success(DeleteInventoryItemResponse(true))
            } else {
                when (inventoryApi.deleteInventoryItem(params.item)) {
                    InventoryResponse.OK -> Try.Success(DeleteInventoryItemResponse(true))
                    else -> Try.Fail(Exception(inventoryApi.inventoryErrorMessage))
                }
            }
        } catch (e: Exception) {
            // A thrown exception is replaced rather than wrapped. The Fail holds a new Exception
            // built from inventoryErrorMessage, so the original cause is dropped.
            Try.Fail(Exception(inventoryApi.inventoryErrorMessage))
        }
    }
}
