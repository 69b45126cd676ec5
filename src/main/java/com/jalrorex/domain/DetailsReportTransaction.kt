/*
 * Holds one transaction's fields, with amounts as text; generateAdapter = true tells Moshi to look
 * up a generated adapter instead of using reflection.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsReportTransaction(
    val transactionNumber: Int,
    val cardBrand: String?,
    val transactionType: String,
    val last4: String?,
    val subtotal: String,
    val cashDiscountAmount: String,
    val tip: String,
    val total: String,
    val authNumber: String?,
)
