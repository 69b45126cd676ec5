/*
 * Holds one transaction-type row of a card-brand report, in which only the cash discount amount
 * may be null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CardBrandReportTransactionType(
        val type: String,
        val transactions: Int,
        val totalCollected: String,
        val cashDiscountAmount: String?
)
