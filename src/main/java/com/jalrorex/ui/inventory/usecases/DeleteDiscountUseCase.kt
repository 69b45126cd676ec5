/*
 * Deletes a discount. For users who are not test-drive users, the deletion is first uploaded. The
 * local copy is then removed and the discount list is reloaded. The outcome is wrapped in a Try.
 */
package com.jalrorex.ui.inventory.usecases

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Discount
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.Try

class DeleteDiscountUseCase(private val loginApi: LoginApi,
                            private val inventoryApi: InventoryApi) :
    SuspendUseCase<DeleteDiscountUseCase.DeleteDiscountParams, Try<DeleteDiscountUseCase.DeleteDiscountResult>> {
    data class DeleteDiscountParams(val discount: Discount)
    data class DeleteDiscountResult(val result: Boolean, val errorMessage: String? = null)

    override suspend fun run(params: DeleteDiscountParams): Try<DeleteDiscountResult> {
        return try {
            if (!loginApi.isTestDriveUser) {
                val result = inventoryApi.uploadDeleteDiscount(params.discount)
                // A rejected upload returns Success with false and the API's error message, and
                // local data is left untouched.
                if (!result) return Try.Success(DeleteDiscountResult(false, inventoryApi.inventoryErrorMessage))
            }
            val discount = inventoryApi.getDiscount(params.discount.pk)
            // If no local discount matches the pk, the local delete is skipped, but the list is
            // still repopulated.
            discount?.let { inventoryApi.deleteDiscount(it) }
            inventoryApi.populateDiscounts()
            Try.Success(DeleteDiscountResult(true, null))
        } catch (e: Exception) {
            Try.Fail(e)
        }
    }
}
