/*
 * Pairs the payment-method breakdown with the card-network breakdown so one report carries both.
 */
package com.jalrorex.domain.reports

data class ReportsPaymentTypes(
    val paymentMethods: ReportsPaymentMethods,
    val creditCardsNetwork: ReportsCreditCardNetworks
)
