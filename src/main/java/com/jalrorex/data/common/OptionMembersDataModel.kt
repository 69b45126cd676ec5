/*
 * JSON model with every field optional. Absent keys fall back to null, except serviceFeeAmount,
 * which defaults to BigDecimal.ZERO. Json annotations set wire names such as total_amt.
 */
package com.jalrorex.data.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class OptionMembersDataModel(
    val id: Long? = null,
    val name: String? = null,
    val amount: BigDecimal? = null,
    val amt: BigDecimal? = null,
    @Json(name = "total_amt")
    val totalAmount: BigDecimal? = null,
    @Json(name = "service_fee_amount")
    val serviceFeeAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "option_line_id")
    val optionLineId: Long? = null
)
