/*
 * Wraps the reason object of an error body; reason is required.
 */
package com.jalrorex.data.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMessage(
        @Json(name = "reason")
        val reason: ErrorMessageReason
)
