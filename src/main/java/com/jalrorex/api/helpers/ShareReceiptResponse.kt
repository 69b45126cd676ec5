package com.jalrorex.api.helpers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Reply of the send-receipt call: a message on success, an error message or error otherwise.
 */
@JsonClass(generateAdapter = true)
data class ShareReceiptResponse(
    @Json(name = "message") val message: String? = null,
    @Json(name = "error_message") val errorMessage: String? = null,
    @Json(name = "error") val error: String? = null,
)
