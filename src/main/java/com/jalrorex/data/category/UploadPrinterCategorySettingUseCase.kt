/*
 * Uploads one printer's category setting to the backend for the signed-in merchant, then passes
 * the printer returned by the backend into the local inventory sync. run does the upload and the
 * sync in that order on the io dispatcher. It reports the outcome only as a Boolean.
 */
package com.jalrorex.data.category

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.UploadQsrCategoryService
import com.jalrorex.data.network.retrofit.UploadQsrCategorySettingRequest
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.withContext

class UploadPrinterCategorySettingUseCase(
    private val networkClient: UploadQsrCategoryService,
    private val loginApi: LoginApi,
    private val inventoryApi: InventoryApi,
    val dispatchers: CoroutineDispatchers
) : SuspendUseCase<UploadPrinterCategorySettingUseCaseParams, Boolean> {

    override suspend fun run(params: UploadPrinterCategorySettingUseCaseParams): Boolean {
        // Moves the network call and the sync off the caller's dispatcher, so callers can invoke
        // run from the main thread.
        return withContext(dispatchers.io) {
            val uploadPrinterCategorySetting = UploadQsrCategorySettingRequest(
                allCategories = params.allCategories
            )
            NABLog.d(TAG, "Calling UploadPrinterCategorySettingUseCase with " +
                    "params: $uploadPrinterCategorySetting")

            try {
                val uploadedToBackend = networkClient.uploadPrinterCategoryFlag(
                    merchantNabPk = loginApi.requireMerchantNabPk.toString(),
                    printerId = params.printerId,
                    request = uploadPrinterCategorySetting
                )
                NABLog.d(TAG, "Received response UploadPrinterCategorySettingUseCase: $uploadedToBackend")

                // Runs only after the upload returns, and sends the backend's copy of the printer
                // as a one-element list, so local data follows the server's response.
                inventoryApi.syncKitchenPrintersWithCategories(
                    kitchenPrinters = listOf(uploadedToBackend)
                )

                true
            } catch (e: Throwable) {
                NABLog.e(TAG, "Something went wrong in UploadPrinterCategorySettingUseCase", e)
                false
            }
        }
    }

    companion object {
        private val TAG = UploadPrinterCategorySettingUseCase::class.java.simpleName
    }
}
