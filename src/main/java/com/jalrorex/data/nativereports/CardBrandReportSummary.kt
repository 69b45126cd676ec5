/*
 * Totals read by Moshi: an Int transaction count and five amounts held as Strings.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CardBrandReportSummary(
    val transactions: Int,
    val netSalesWithoutCD: String,
    val cashDiscountAmount: String,
    val tax: String,
    val tip: String,
    val totalCollected: String
)
