/*
 * One receipt line with an optional quantity, a name, an amount in cents and a modifier flag;
 * every property has a default.
 */
package com.jalrorex.reader.model

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReceiptRow(
    val quantity: ItemQuantity? = null,
    val name: String = "",
    val amountInCents: Long = 0L,
    val isModifier: Boolean = false
)
