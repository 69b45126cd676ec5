package com.jalrorex.domain.nativereports.usecases

class GetTopSellersReportsDetailsUseCaseParam(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String
) {
    // merchantId is filled in by the use case and is not part of equality
    override fun equals(other: Any?): Boolean {
        if (other !is GetTopSellersReportsDetailsUseCaseParam) {
            return false
        }
        // Any other subclass instance with equal dates compares equal too.
        return other.startDateAndTime == startDateAndTime && other.endDateAndTime == endDateAndTime
    }

    /**
     * Combines only the two date strings, matching equals, so setting merchantId after hashing
     * does not move the object in a hash set.
     */
    override fun hashCode(): Int = startDateAndTime.hashCode() * 31 + endDateAndTime.hashCode()
}
