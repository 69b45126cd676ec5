package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsCreditCardPaymentType(
    val name: String? = null,
    val total: BigDecimal? = null,
    val sold: Double? = null
) {
    /**
     * Missing fields become sentinels: name "N/A", sold -1.0, and -1 for total, with
     * totalWithModifier always equal to total.
     */
    fun toDomain(): FlashReportsItem {
        return FlashReportsItem(
            name = name ?: "N/A",
            sold = sold ?: -1.0,
            total = Money(total ?: BigDecimal(-1)),
            totalWithModifier = Money(total ?: BigDecimal(-1)),
            // Card networks are listed under the credit card payment type.
            isSubItem = true
        )
    }
}
