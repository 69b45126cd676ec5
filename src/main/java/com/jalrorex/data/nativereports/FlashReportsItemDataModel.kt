/*
 * Maps one flash-report line from JSON, where every field is optional, to the domain
 * FlashReportsItem.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsItemDataModel(
    val name: String? = null,
    val sold: Double? = null,
    val total: BigDecimal? = null,
    @Json(name = "total_with_modifier")
    val totalWithModifier: BigDecimal? = null,

) {
    /**
     * Missing or null values become "N/A" or -1, so a -1 in sold or in either total means that
     * field was absent.
     */
    fun toDomain() = FlashReportsItem(
        name = name ?: "N/A",
        sold = sold ?: -1.0,
        totalWithModifier = Money(totalWithModifier ?: BigDecimal(-1)),
        total = Money(total ?: BigDecimal(-1)),
    )
}
