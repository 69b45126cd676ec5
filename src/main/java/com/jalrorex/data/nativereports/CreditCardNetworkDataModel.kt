/*
 * Holds a card network's transaction count and total, both optional and defaulting to null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class CreditCardNetworkDataModel(val quantity: Int? = null, val total: BigDecimal? = null)
