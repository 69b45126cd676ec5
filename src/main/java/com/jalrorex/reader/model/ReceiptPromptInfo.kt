/*
 * Holds a receipt prompt's labels and options; title, sendReceipt and noReceipt are required, and
 * every other property falls back to a declared default, with a Moshi adapter generated for it.
 */
package com.jalrorex.reader.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReceiptPromptInfo(
    val type: String = "pa://receiptType",
    val title: String,
    val sendReceipt: String,
    val noReceipt: String,
    val smsNumber: String? = null,
    val emailAddress: String? = null,
    val canPrint: Boolean = true,
    val smsTitle: String = "SMS",
    val emailTitle: String = "EMAIL",
    val smsEmpty: String? = null,
    val emailEmpty: String? = null,
    val printTitle: String = "Print"
)
