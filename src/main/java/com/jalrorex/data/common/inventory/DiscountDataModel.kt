/*
 * Holds a discount as decoded from JSON and converts it to the domain DiscountData.
 */
package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.DiscountData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Only id is required; the other five fields default to null, which DiscountDataModelJsonAdapter
 * relies on when keys are absent.
 */
@JsonClass(generateAdapter = true)
data class DiscountDataModel(
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String? = null,
    @Json(name = "color") val color: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "percentage") val percentage: BigDecimal? = null,
    @Json(name = "amount") val amount: BigDecimal? = null,
) {
    fun toDomain(): DiscountData = DiscountData(
        id = id,
        name = name,
        color = color,
        type = type,
        percentage = percentage,
        amount = amount,
    )
}
