/*
 * Holds both date ranges and the timePeriod for the volume comparison. The use case overwrites
 * merchantId, and equality is by identity.
 */
package com.jalrorex.domain.nativereports.usecases

class GetVolumeReportsChartsComparisonUseCaseParams(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
    val previousStartDate: String,
    val previousEndDate: String,
    val timePeriod: String
)
