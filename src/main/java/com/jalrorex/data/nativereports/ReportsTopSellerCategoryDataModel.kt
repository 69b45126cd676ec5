/*
 * Holds one top-seller category as read from JSON and maps it to ReportsTopSellerCategory, filling
 * missing values with fixed fallbacks and a color.
 */
package com.jalrorex.data.nativereports

import android.graphics.Color
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import kotlin.random.Random

@JsonClass(generateAdapter = true)
data class ReportsTopSellerCategoryDataModel(
    val name: String? = null,
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val totalWithModifier: BigDecimal? = null,
    val previousSold: Double? = null,
    val comparisonPercentage: BigDecimal? = null,
    val color: String? = null,
) {
    /**
     * A missing sold or previousSold becomes -1.0 and a missing name becomes "N/A". The color
     * string is prefixed with '#', so "FF0000" parses as red, while "#FF0000" becomes "##FF0000",
     * fails to parse and falls back to a random color.
     */
    fun toDomain(comparing: Boolean) = ReportsTopSellerCategory(
        name ?: "N/A",
        sold ?: -1.0,
        total.convertToMoneyOrDefault(),
        totalWithModifier.convertToMoneyOrDefault(),
        previousSold ?: -1.0,
        comparisonPercentage.convertToMoneyOrDefault(),
        comparing,
        // Returns the color value of the given string representation or generates a random one.
        (color?.trim()?.takeIf { it.isNotEmpty() }?.let { runCatching { Color.parseColor("#$it") }.getOrNull() } ?: Color.rgb(
            Random.nextInt(maxColorChannel),
            Random.nextInt(maxColorChannel),
            Random.nextInt(maxColorChannel),
        ))
    )

    /**
     * Because nextInt's bound is exclusive, each random channel ranges from 0 to 254.
     */
    companion object {
        /** Exclusive upper bound used for random color channel generation. */
        private const val maxColorChannel = 255
    }
}
