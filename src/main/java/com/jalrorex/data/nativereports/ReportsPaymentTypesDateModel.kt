/*
 * Holds a reports response's optional payment methods and card networks and maps both to
 * ReportsPaymentTypes.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsPaymentTypes
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportsPaymentTypesDateModel(
    val paymentMethods: PaymentMethodsDataModel? = null,
    val creditCardsNetwork: CreditCardNetworksDataModel? = null,
) {
    fun toDomain() =
        ReportsPaymentTypes(
            paymentMethods = paymentMethods.toDomain(),
            creditCardsNetwork = creditCardsNetwork.toDomain(),
        )
}
