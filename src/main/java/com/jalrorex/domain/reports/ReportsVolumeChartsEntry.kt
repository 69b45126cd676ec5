/*
 * One named chart point, with the amount held as a BigDecimal.
 */
package com.jalrorex.domain.reports

import java.math.BigDecimal

data class ReportsVolumeChartsEntry(
    val name: String,
    val amount: BigDecimal,
)
