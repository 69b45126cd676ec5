package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.JsonClass

/**
 * Wraps a lone statusMessage; the key is required and must be non-null.
 */
@JsonClass(generateAdapter = true)
data class StatusMessageDataModel(
    val statusMessage: String,
)
