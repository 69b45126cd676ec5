/*
 * Uploads an inventory item with its prices and its new and existing option sets through the API,
 * then turns the API's response code into a result. On OK it re-sorts the inventory before
 * reporting success. Other responses are split into a barcode-uniqueness flag or the API's error
 * message, and thrown exceptions become a failed Try.
 */
package com.jalrorex.ui.inventory.usecases

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.domain.util.Try

class UploadInventoryItemUseCase(private val inventoryApi: InventoryApi) :
    SuspendUseCase<UploadInventoryItemUseCase.UploadInventoryItemParams, Try<UploadInventoryItemUseCase.UploadInventoryItemResult>> {
    /**
     * New and existing option sets are passed to the API as separate lists, in this order.
     */
    data class UploadInventoryItemParams(
        val inventoryItem: InventoryItem,
        val prices: List<DbPrices>,
        val newOptionSetList: ArrayList<DbOptionSets>,
        val existingOptionSetList: ArrayList<DbOptionSets>
    )

    /**
     * Fields are filled after construction, and at most one of errorMessage and isBarcodeError is
     * set.
     */
    data class UploadInventoryItemResult(
        val result: Boolean,
        var errorMessage: String? = null,
        var isBarcodeError: Boolean = false
    )

    override suspend fun run(params: UploadInventoryItemParams): Try<UploadInventoryItemResult> {
        return try {
            val result = inventoryApi.uploadInventoryItem(
                params.inventoryItem,
                params.prices,
                params.newOptionSetList,
                params.existingOptionSetList
            )

            if (result == InventoryResponse.OK) {
                // If the re-sort throws, the catch below returns Try.Fail even though the upload
                // reported OK.
                inventoryApi.resortInventory()
                Try.Success(UploadInventoryItemResult(true))
            }
            else {
                // A barcode clash is reported as a flag; any other failure carries the API's message
                val returnVal = UploadInventoryItemResult(false)
                if (result != InventoryResponse.BARCODEUNIQUECONSTRAINT) {
                    returnVal.errorMessage = inventoryApi.inventoryErrorMessage
                } else {
                    returnVal.isBarcodeError = true
                }

                // A rejected upload is still Try.Success, and only exceptions produce Try.Fail.
                Try.Success(returnVal)
            }
        }
        catch (e: Exception) {
            Try.Fail(e)
        }
    }
}
