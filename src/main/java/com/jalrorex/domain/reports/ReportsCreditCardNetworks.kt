/*
 * Groups exactly four card networks, each a required non-null field, so a report cannot leave any
 * network out.
 */
package com.jalrorex.domain.reports

data class ReportsCreditCardNetworks(
    val visa: ReportsCreditCardNetwork,
    val masterCard: ReportsCreditCardNetwork,
    val americanExpress: ReportsCreditCardNetwork,
    val discover: ReportsCreditCardNetwork
)
