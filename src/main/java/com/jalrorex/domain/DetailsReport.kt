/*
 * Groups the transaction list, the refund and void reversals, and the summary of one report.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsReport(
    val transactions: List<DetailsReportTransaction>,
    val reversals: DetailsReportReversal,
    val summary: DetailsReportSummary
)
