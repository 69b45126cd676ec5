/*
 * Holds the parsed top-sellers report, with every field nullable and null by default, and turns it
 * into the domain report, where gaps become empty lists or -1 sentinels.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ReportsTopSellersDetailsDataModel(
    val categories: List<ReportsTopSellerCategoryDataModel>? = null,
    val items: List<ReportsTopSellerItemDataModel>? = null,
    val total: BigDecimal? = null,
    val totalSold: Double? = null
) {
    /**
     * The flag is passed on to each category and item conversion, and a missing totalSold becomes
     * -1.0.
     */
    fun toDomain(isAcaiDefaultMode: Boolean = false): ReportsTopSellersDetails = ReportsTopSellersDetails(
        categories = this.categories?.toCategoryListDomain(isAcaiDefaultMode) ?: arrayListOf(),
        items = this.items?.toItemListDomain(isAcaiDefaultMode) ?: arrayListOf(),
        total = this.total.convertToMoneyOrDefault(),
        totalSold = this.totalSold ?: -1.0,
    )
}
