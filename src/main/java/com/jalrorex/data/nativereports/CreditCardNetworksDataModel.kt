/*
 * Groups optional data for four card networks by reusing the single-network model, with each
 * network defaulting to null when not supplied.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditCardNetworksDataModel(
    val visa: CreditCardNetworkDataModel? = null,
    val masterCard: CreditCardNetworkDataModel? = null,
    val americanExpress: CreditCardNetworkDataModel? = null,
    val discover: CreditCardNetworkDataModel? = null
)
