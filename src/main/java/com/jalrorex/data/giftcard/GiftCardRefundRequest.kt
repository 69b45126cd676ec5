/*
 * Holds a gift card refund request and maps each field to a snake_case JSON key through Moshi;
 * type defaults to refund, and the optional fields default to null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * username has no default, so Kotlin callers must pass it even when it is null.
 */
@JsonClass(generateAdapter = true)
data class GiftCardRefundRequest(

    @param:Json(name = "type")
    val type: String = "refund",

    @param:Json(name = "transaction_id")
    val transactionId: Long,

    @param:Json(name = "comment")
    val comment: String? = null,

    @param:Json(name = "restock")
    val restock: List<String>? = null,

    @param:Json(name = "amount")
    val amount: BigDecimal,

    @param:Json(name = "username")
    val username: String?,

    @param:Json(name = "transaction_source")
    val transactionSource: String,

    @param:Json(name = "longitude")
    val longitude: BigDecimal? = null,

    @param:Json(name = "latitude")
    val latitude: BigDecimal? = null
)
