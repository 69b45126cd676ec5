package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsVoidsDataModel(
    @StringRes
    val nameResId: Int = R.string.native_reports_product_sales_reports_void,
    val sold: Double? = null,
    val total: BigDecimal? = null,
) {
    /**
     * Absent values map to -1 in sold, total and totalWithModifier, and totalWithModifier copies
     * total. The name is always empty, so the label comes from nameResId.
     */
    fun toDomain(): FlashReportsItem = FlashReportsItem(
        name = "",
        nameResId = nameResId,
        sold = sold ?: -1.0,
        total = Money(total ?: BigDecimal(-1)),
        totalWithModifier = Money(total ?: BigDecimal(-1))
    )
}
