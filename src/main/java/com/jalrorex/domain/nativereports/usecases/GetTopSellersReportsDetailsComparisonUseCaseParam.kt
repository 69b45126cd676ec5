/*
 * Carries the current and previous date ranges for the top-sellers comparison. The use case
 * replaces merchantId before it is used.
 */
package com.jalrorex.domain.nativereports.usecases

class GetTopSellersReportsDetailsComparisonUseCaseParam(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
    val previousStartDate: String,
    val previousEndDate: String
)
