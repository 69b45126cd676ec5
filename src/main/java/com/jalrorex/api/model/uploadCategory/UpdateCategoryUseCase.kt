/*
 * Sends a category's name and color to the category service, mapping the outcome to an
 * InventoryResponse. In QSR mode it can also send the category's KDS or printer links, when the
 * matching flag is set. run returns ERROR for a null category and OK with no request in test
 * drive. Otherwise isQsrServiceRequired picks one of two request shapes. An empty response string
 * counts as success, while a non-empty one or a thrown error maps to ERROR. Mapped user actions
 * are cleared after any response that returns, but not when the call throws.
 */
package com.jalrorex.api.model.uploadCategory

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.api.Validator
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.CategoryServiceApi
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryResponse

class UpdateCategoryUseCase(private val generalApi: GeneralApi,
                            private val settingsApi:SettingsApi,
                            private val loginApi: LoginApi,
                            private val categoryService: CategoryServiceApi,
) :
    SuspendUseCase<UpdateCategoryUseCaseParam, InventoryResponse> {

    /**
     * True only when QSR mode is on and at least one flag is set, e.g. qsrMode true, KDS false and
     * printer true gives true.
     */
    private fun isQsrServiceRequired(param: UpdateCategoryUseCaseParam) = settingsApi.qsrMode &&
            (param.isPrinterUpdateDetected || param.isKdsUpdateDetected)

    private companion object {
        private val TAG = UpdateCategoryUseCase::class.java.simpleName
    }

    override suspend fun run(param: UpdateCategoryUseCaseParam): InventoryResponse {
        NABLog.d(TAG, " Updating category: $param")
        // The null check runs before the test-drive check, so even in test drive a missing
        // category reports ERROR.
        val category = param.category  ?: return InventoryResponse.ERROR
        if (generalApi.isTestDrive) {
           return InventoryResponse.OK
        }
        return try {
            // Only the flagged links are sent and the other field is null, e.g. a printer-only
            // change sends printerIds with kdsId null.
            val responseString = if (isQsrServiceRequired(param)) {
                NABLog.d(TAG, "Update category with printer or KDS")
                categoryService.updateCategory(
                    merchantId = loginApi.requireMerchantNabPk.toString(),
                    categoryId = category.nabPk.toString(),
                    request = UpdateCategoryRequest(
                        name = Util.convertAccentCharacters(category.name)!!,
                        color = Extensions.colorToHexRGB(category.color),
                        kdsId = if (param.isKdsUpdateDetected) category.kitchenDisplays else null,
                        printerIds = if (param.isPrinterUpdateDetected) category.printers else null
                    )
                )
            } else {
                NABLog.d(TAG, "Update category without printer or KDS")
                categoryService.updateCategory(
                    merchantId = loginApi.requireMerchantNabPk.toString(),
                    categoryId = category.nabPk.toString(),
                    request = UpdateCategoryRequest(
                        name = Util.convertAccentCharacters(category.name)!!,
                        color = Extensions.colorToHexRGB(category.color)
                    )
                )
            }

            // Success is signalled by an empty body; any returned text is treated as a failure,
            // yet user actions are cleared in both cases.
            if (Validator.isEmpty(responseString)) {
                generalApi.clearMappedUserActions()
                InventoryResponse.OK
            } else {
                generalApi.clearMappedUserActions()
                InventoryResponse.ERROR
            }

        } catch (e: Throwable) {
            // Any error while building or sending the request, including the non-null assertion on
            // the converted name, is reported as ERROR.
            NABLog.e(TAG, "Something went wrong updating category", e)
            InventoryResponse.ERROR
        }
    }


}
