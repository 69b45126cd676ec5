/*
 * Creates a category on the backend and, on success, stores the server-assigned id on the local
 * category. run rejects a missing category and skips the network in test-drive mode. It picks one
 * of two request shapes by the QSR setting and commits the category only when the server returns a
 * usable id. Every other outcome, including any thrown error, ends in InventoryResponse.ERROR.
 */
package com.jalrorex.api.model.uploadCategory

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.api.model.Category
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.CategoryServiceApi
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse

class CreateCategoryUseCase(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
    private val inventoryApi: InventoryApi,
    private val categoryService: CategoryServiceApi
) : SuspendUseCase<CreateCategoryUseCaseParam, InventoryResponse> {

    companion object {
        private val TAG: String = CreateCategoryUseCase::class.java.simpleName
    }

    private fun color(category: Category) = Extensions.colorToHexRGB(category.color)

    /**
     * Sends only the converted name and color, keyed by the merchant value from loginApi as a
     * string.
     */
    private suspend fun invokeCreateCategory(category: Category) =
        categoryService.createCategory(
            loginApi.requireMerchantNabPk.toString(),
            CreateCategoryRequest(name(category), color(category))
        )

    /**
     * Same call as invokeCreateCategory, but the request also carries the category's kitchen
     * displays and printers.
     */
    private suspend fun invokeCreateCategoryWithKdsAndPrinter(category: Category) =
        categoryService.createCategory(
            loginApi.requireMerchantNabPk.toString(),
            CreateCategoryRequest(
                name(category),
                color(category),
                category.kitchenDisplays,
                category.printers
            )
        )

    private fun name(category: Category): String = Util.convertAccentCharacters(category.name)

    override suspend fun run(param: CreateCategoryUseCaseParam): InventoryResponse {
        NABLog.d(TAG, " Creating category: $param")
        // A null category fails before the test-drive check or any network step.
        val category = param.category ?: return InventoryResponse.ERROR
        // Test-drive mode reports success without calling the service or committing anything.
        if (generalApi.isTestDrive) return InventoryResponse.OK

        try {
            val response = when {
                settingsApi.qsrMode -> {
                    NABLog.d(TAG, " Creating category for QSR theme")
                    invokeCreateCategoryWithKdsAndPrinter(category)
                }

                else -> {
                    NABLog.d(TAG, " Creating category for non-QSR theme")
                    invokeCreateCategory(category)
                }
            }

            val incommingCategoryId = response.categoryId
            // Only a category not yet known to the server (nabPk 0 or below) takes the returned
            // id. For example, local 0 and response 42 give nabPk 42, marked active, committed and
            // OK. A positive local nabPk, or a returned id of 0 or less, falls through to ERROR.
            if (category.nabPk <= 0 && incommingCategoryId > 0) {
                category.nabPk = incommingCategoryId
                NABLog.d(TAG, "Creating category BE response: $response")
                category.isActive = true
                inventoryApi.commit(category)
                generalApi.clearMappedUserActions()
                return InventoryResponse.OK
            }
            NABLog.breadcrumb("BE returned category with invalid id: BE category ID: $incommingCategoryId - existing category ID: ${category.nabPk}")
        } catch (error: Throwable) {
            NABLog.e(TAG, "Something went wrong creating a category", error)
        }
        return InventoryResponse.ERROR
    }
}
