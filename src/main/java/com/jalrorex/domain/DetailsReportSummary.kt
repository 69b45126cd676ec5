/*
 * Report totals: credit and cash record counts as integers, and each money figure, with and
 * without tip and cd, stored as text.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsReportSummary(
    val creditRecords: Int,
    val cashRecords: Int,
    val total: String,
    val totalTip: String,
    val totalWithoutTip: String,
    val cdCollected: String,
    val totalWithoutCd: String,
    val totalWithoutCdAndTip: String
)
