/*
 * Moshi model of a response with a non-null state string and a non-null list of receipt entries.
 */
package com.jalrorex.data.transaction

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastTransactionResponseDataModel(
    @Json(name = "state")
    val state: String,
    @Json(name = "receipts")
    val receipts: List<TransactionInfoResponseDataModel>
)
