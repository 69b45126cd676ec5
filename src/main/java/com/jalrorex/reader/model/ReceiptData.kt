package com.jalrorex.reader.model

import com.squareup.moshi.JsonClass

/**
 * The parsed receipt.
 *
 * Amounts are stored as Long rather than Double.
 */
@JsonClass(generateAdapter = true)
data class ReceiptData(
    val merchantName: String? = null,
    val rows: List<ReceiptRow>,

    val taxAmount: Long = 0L,
    val taxText: String = "",

    val subTotalAmount: Long = 0L,
    val subTotalText: String = "",

    val totalText: String = "",

    val discountText: String = "",
    val discountAmount: Long = 0L,

    val cashText: String? = null,
    val cashAmount: Long = 0L,

    val version: String = "1.62"
)
