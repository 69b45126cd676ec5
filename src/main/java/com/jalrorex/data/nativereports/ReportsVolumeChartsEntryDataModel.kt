/*
 * Holds one volume chart entry as read from JSON and turns it into a domain entry, where a null
 * name becomes "N/A" and a null amount becomes zero.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.core.time.convertTimesToCustomerTimeZone
import com.jalrorex.domain.reports.ReportsVolumeChartsEntry
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ReportsVolumeChartsEntryDataModel(
    val name: String? = null,
    val amount: BigDecimal? = null
) {

    fun toDomain(): ReportsVolumeChartsEntry {
        return ReportsVolumeChartsEntry(
            name = name?.convertTimesToCustomerTimeZone() ?: "N/A",
            amount = amount ?: BigDecimal.ZERO
        )
    }
}
