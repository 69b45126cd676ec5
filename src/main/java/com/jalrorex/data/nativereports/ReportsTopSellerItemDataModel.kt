/*
 * Holds one top-seller item row as parsed from JSON and maps it to the domain
 * ReportsTopSellerItem, filling absent values with fixed fallbacks.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsTopSellerItem
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * One top seller item row. All fields are nullable; [toDomain] substitutes defaults for missing
 * values and passes [itemThumbnail] through unchanged.
 */
@JsonClass(generateAdapter = true)
data class ReportsTopSellerItemDataModel(
    val name: String?,
    val saleItemId: Long? = null,
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val totalWithModifier: BigDecimal? = null,
    val previousSold: Double? = null,
    val comparisonPercentage: BigDecimal? = null,
    val itemThumbnail: String? = null,
) {
  /**
   * A missing name becomes "N/A", and a missing saleItemId, sold or previousSold becomes -1, so a
   * real -1 cannot be told apart from an absent value. The three amounts go through
   * convertToMoneyOrDefault, and a null itemThumbnail becomes an empty string.
   */
  fun toDomain(isComparing: Boolean) = ReportsTopSellerItem(
      name = name ?: "N/A",
      saleItemId = saleItemId ?: -1L,
      sold = sold ?: -1.0,
      total = total.convertToMoneyOrDefault(),
      totalWithModifier = totalWithModifier.convertToMoneyOrDefault(),
      previousSold = previousSold ?: -1.0,
      comparisonPercentage = comparisonPercentage.convertToMoneyOrDefault(),
      isComparing = isComparing,
      itemThumbnail = itemThumbnail ?: "",
  )
}
