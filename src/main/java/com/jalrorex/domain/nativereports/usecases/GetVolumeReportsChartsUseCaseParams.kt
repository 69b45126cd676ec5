package com.jalrorex.domain.nativereports.usecases

class GetVolumeReportsChartsUseCaseParams(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
    val timePeriod: String
) {
    // merchantId is filled in by the use case and is not part of equality
    override fun equals(other: Any?): Boolean {
        // A null or different type fails the safe cast, giving false.
        val params = other as? GetVolumeReportsChartsUseCaseParams
        return params != null && params.timePeriod == timePeriod &&
            params.startDateAndTime == startDateAndTime && params.endDateAndTime == endDateAndTime
    }

    /**
     * Folds the three compared fields in turn with 31, consistent with equals, leaving out
     * merchantId, which the use case rewrites.
     */
    override fun hashCode(): Int =
        (startDateAndTime.hashCode() * 31 + endDateAndTime.hashCode()) * 31 + timePeriod.hashCode()
}
