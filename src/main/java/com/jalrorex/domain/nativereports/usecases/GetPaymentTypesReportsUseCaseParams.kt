/*
 * Carries the merchant id and date range for a payment types request. merchantId is mutable and
 * defaults to empty, and the use case overwrites it before the repository call.
 */
package com.jalrorex.domain.nativereports.usecases

class GetPaymentTypesReportsUseCaseParams(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
) {
    // Equality only looks at the date range, not at merchantId
    override fun equals(other: Any?): Boolean {
        // Null and objects of any other type are never equal.
        if (other !is GetPaymentTypesReportsUseCaseParams) return false

        return other.startDateAndTime == this.startDateAndTime &&
                other.endDateAndTime == this.endDateAndTime
    }

    override fun hashCode(): Int {
        var result = merchantId.hashCode()
        result = 31 * result + startDateAndTime.hashCode()
        result = 31 * result + endDateAndTime.hashCode()
        return result
    }
}
