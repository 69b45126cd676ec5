/*
 * Uploads a KDS's all-categories flag to the server on the IO dispatcher, then passes the server's
 * response to InventoryApi's KDS category sync. Any exception from the merchant lookup, the
 * request or the sync is caught and logged. The outcome is reported as true or false instead of
 * being thrown.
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

class UploadKdsCategorySettingUseCase(
    private val networkClient: UploadQsrCategoryService,
    private val loginApi: LoginApi,
    private val inventoryApi: InventoryApi,
    val dispatchers: CoroutineDispatchers
) : SuspendUseCase<UploadKdsCategorySettingUseCaseParams, Boolean> {

    companion object {
        /**
         * Simple class name, used as the log tag for every message here.
         */
        val tag = UploadKdsCategorySettingUseCase::class.java.simpleName
    }

    override suspend fun run(params: UploadKdsCategorySettingUseCaseParams): Boolean =
        withContext(dispatchers.io) {
            val requestArgs = UploadQsrCategorySettingRequest(allCategories = params.allCategories)

            NABLog.d(tag, "Calling UploadKdsCategorySettingUseCase with params: $requestArgs")

            runCatching {
                // The merchant key is turned into a string for the request path; if
                // requireMerchantNabPk throws, runCatching turns that into false.
                networkClient.uploadKdsCategoryFlag(
                    loginApi.requireMerchantNabPk.toString(),
                    params.kdsId,
                    requestArgs
                ).also { response ->
                    NABLog.d(tag, "Received response UploadKdsCategorySettingUseCase: $response")
                    // The single response is wrapped in a list for the sync call. The sync runs
                    // only after the upload succeeds, and a sync failure also yields false.
                    inventoryApi.syncKdsWithCategories(listOf(response))
                }
            }.fold(
                onSuccess = { true },
                onFailure = { NABLog.e(tag, "Something went wrong in UploadKdsCategorySettingUseCase", it); false }
            )
        }

}
