/*
 * Refund line of a flash report; nameResId defaults to the refunds string resource, and the model
 * converts to FlashReportsItem.
 */
package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsRefundsDataModel(
    @StringRes val nameResId: Int = R.string.native_reports_product_sales_reports_refunds,
    val sold: Double? = null,
    val total: BigDecimal? = null
) {
    /**
     * Missing values become -1 sentinels: sold falls back to -1.0, and both money fields fall back
     * to Money of -1.
     */
    fun toDomain() = FlashReportsItem(
        name = "",
        nameResId = nameResId,
        sold = sold ?: -1.0,
        total = Money(total ?: "-1".toBigDecimal()),
        totalWithModifier = Money(total ?: "-1".toBigDecimal())
    )
}
