/*
 * Holds the balance reply as strings under snake_case JSON names; every field has a default, which
 * BalanceResponseJsonAdapter uses for any key missing from the JSON.
 */
package com.jalrorex.data.ebt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BalanceResponse(

    @Json(name = "request_id")
    val requestId: String = "",  /* zero length */

    @Json(name = "brand")
    val brand: String = "",

    @Json(name = "available_balance")
    val availableBalance: String = "0.0",

    @Json(name = "food_balance")
    val foodBalance: String = "0.0",

    @Json(name = "cash_balance")
    val cashBalance: String = "0.0"
)
