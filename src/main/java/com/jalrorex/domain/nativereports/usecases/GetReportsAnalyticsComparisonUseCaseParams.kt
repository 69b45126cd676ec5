/*
 * Holds the merchant id plus current and previous date ranges; without an equals override,
 * instances compare by identity.
 */
package com.jalrorex.domain.nativereports.usecases

class GetReportsAnalyticsComparisonUseCaseParams(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
    val previousStartDate: String,
    val previousEndDate: String,
)
