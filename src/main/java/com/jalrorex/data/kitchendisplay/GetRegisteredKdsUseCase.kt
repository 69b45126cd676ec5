/*
 * Fetches the displays registered to the current merchant, passing the merchant key from loginApi
 * as a string. Any thrown error is logged and becomes an empty list, so callers see a failure the
 * same way as having no displays.
 */
package com.jalrorex.data.kitchendisplay

import com.jalrorex.api.LoginApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.UploadKdsService
import com.jalrorex.domain.base.SuspendUseCase

class GetRegisteredKdsUseCase(
	private val networkClient: UploadKdsService,
	private val loginApi: LoginApi,
) : SuspendUseCase<Unit, List<KdsItemDataModel>> {
	override suspend fun run(input: Unit): List<KdsItemDataModel> {
		NABLog.d(TAG, "calling registered KDS")
		return try {
			networkClient.getRegisteredKds(loginApi.requireMerchantNabPk.toString()).displays
		} catch (error: Throwable) {
			NABLog.e(TAG, "Error fetching registered KDS", error)
			emptyList()
		}
	}

	companion object {
		val TAG: String = GetRegisteredKdsUseCase::class.java.simpleName
	}
}
