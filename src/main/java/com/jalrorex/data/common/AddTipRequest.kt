/*
 * JSON body for adding a tip to an existing transaction. The type defaults to "tip", and the
 * username and coordinates are optional. Amounts and coordinates use BigDecimal to keep exact
 * decimals.
 */
package com.jalrorex.data.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class AddTipRequest(

    @Json(name = "type")
    val type: String = "tip",

    @Json(name = "transaction_id")
    val transactionId: Long,

    @Json(name = "amount")
    val tipAmount: BigDecimal,

    @Json(name = "username")
    val username: String? = null,

    @Json(name = "app_name")
    val appName: String,

    @Json(name = "app_version")
    val appVersion: String,

    @Json(name = "transaction_source")
    val transactionSource: String,

    @Json(name = "latitude")
    val latitude: BigDecimal? = null,

    @Json(name = "longitude")
    val longitude: BigDecimal? = null

)
