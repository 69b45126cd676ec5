/*
 * Wraps the ordered list of base items that make up a flash report.
 */
package com.jalrorex.domain.reports

data class ReportsFlashReports(
    val flashReportsItems: List<FlashReportsBaseItem>
)
