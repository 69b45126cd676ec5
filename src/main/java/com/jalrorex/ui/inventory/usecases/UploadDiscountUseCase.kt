/*
 * Uploads a discount and, on success, commits it locally and reloads the discounts, returning the
 * outcome wrapped in Try.
 */
package com.jalrorex.ui.inventory.usecases

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Discount
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.Try

class UploadDiscountUseCase(
    private val loginApi: LoginApi,
    private val inventoryApi: InventoryApi
) : SuspendUseCase<UploadDiscountUseCase.UploadDiscountParams, Try<UploadDiscountUseCase.UploadDiscountResult>> {

    override suspend fun run(params: UploadDiscountParams): Try<UploadDiscountResult> = try {
        // Test drive users skip the upload and go straight to commit. A false upload result
        // returns Success with result false and the error message, and only thrown exceptions
        // become Fail.
        if (loginApi.isTestDriveUser || inventoryApi.uploadDiscount(params.discount)) {
            inventoryApi.commit(params.discount)
            inventoryApi.populateDiscounts()
            Try.Success(UploadDiscountResult(true))
        } else {
            Try.Success(UploadDiscountResult(false, inventoryApi.inventoryErrorMessage))
        }
    } catch (e: Exception) {
        Try.Fail(e)
    }

    data class UploadDiscountParams(val discount: Discount)
    data class UploadDiscountResult(
        val result: Boolean,
        val errorMessage: String? = null
    )
}
