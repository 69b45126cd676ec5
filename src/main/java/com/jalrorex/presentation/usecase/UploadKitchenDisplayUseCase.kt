/*
 * Sends newly discovered kitchen displays to the backend under the logged-in merchant's key and
 * reports success as a Boolean instead of throwing. The request is built and logged before the
 * call. Any thrown error, including one from requireMerchantNabPk, is logged and turned into
 * false.
 */
package com.jalrorex.presentation.usecase

import com.jalrorex.api.LoginApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.kitchendisplay.UploadKitchenRequest
import com.jalrorex.data.network.retrofit.UploadKdsService
import com.jalrorex.domain.base.SuspendUseCase

class UploadKitchenDisplayUseCase(
    private val networkClient: UploadKdsService,
    private val loginApi: LoginApi
) : SuspendUseCase<UploadKitchenDisplayUseCaseParams, Boolean> {

    companion object {
        private val logTag = UploadKitchenDisplayUseCase::class.java.simpleName
    }

    override suspend fun run(params: UploadKitchenDisplayUseCaseParams): Boolean {
        val request =
            UploadKitchenRequest(params.newlyDiscoveredKds)
        NABLog.d(
            logTag,
            "Calling UploadKitchenDisplayUseCase with params: $request"
        )
        return try {
            val response =
                networkClient.uploadKitchenDisplay(loginApi.requireMerchantNabPk.toString(), request)
            NABLog.d(
                logTag,
                "Received response UploadKitchenDisplayUseCase: ${response.body()}"
            )
            // Only the HTTP status decides the result, and the body is logged but never inspected.
            response.isSuccessful
        } catch (e: Throwable) {
            NABLog.e(logTag, "Something went wrong in UploadKitchenDisplayUseCase", e)
            false
        }
    }
}
