package com.jalrorex.data.common

import com.jalrorex.domain.common.EntityData
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * responseCode and amount are required; entity, customer and invoices may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class PreAuthAdjustResponse(
  val responseCode: String,
  val entity: EntityData?,
  val customer: CustomerDataModel?,
  val invoices: List<String>?,
  val amount: BigDecimal,
)
