/*
 * Holds a transaction count and a total amount kept as text.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsRefundsOrVoids(val transactions: Int, val total: String)
