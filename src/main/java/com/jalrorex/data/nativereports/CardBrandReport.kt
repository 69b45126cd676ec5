/*
 * Card brand report read and written by Moshi; JSON key "transactionsTypes" maps to
 * transactionTypes.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CardBrandReport(
    @Json(name = "transactionsTypes") val transactionTypes: List<CardBrandReportTransactionType>,
    val summary: CardBrandReportSummary
)
