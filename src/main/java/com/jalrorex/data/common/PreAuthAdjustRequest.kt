/*
 * Request body pairing a request id, sent as request_id, with an amount.
 */
package com.jalrorex.data.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class PreAuthAdjustRequest(
	@Json(name = "request_id") val requestId: String,
	val amount: BigDecimal,
)
