/*
 * Holds one payment method's sales totals and count as read from JSON, each nullable.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class PaymentMethodDataModel(
    val grossSale: BigDecimal?,
    val netSales: BigDecimal?,
    val quantity: Int?,
    val voidTotal: BigDecimal?,
    val refundTotal: BigDecimal?
)
