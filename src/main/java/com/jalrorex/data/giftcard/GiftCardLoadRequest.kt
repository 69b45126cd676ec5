/*
 * Describes the JSON body of a gift card reload request. action defaults to "reload". inputType
 * and amount are required. cardNumber must be passed but may be null, and every later field
 * defaults to null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * The matching adapter's mask bits follow this constructor's parameter order, so reordering
 * parameters changes them.
 */
@JsonClass(generateAdapter = true)
data class GiftCardLoadRequest(
    @Json(name = "input_type") val inputType: String,
    @Json(name = "action") val action: String = "reload",
    @Json(name = "amount") val amount: BigDecimal,
    @Json(name = "account_id") val cardNumber: String?,
    @Json(name = "pin_clear") val pinClear: String? = null,
    @Json(name = "longitude") val longitude: BigDecimal? = null,
    @Json(name = "latitude") val latitude: BigDecimal? = null,
    @Json(name = "swiper_serial_number") val swiperSerialNumber: String? = null,
    @Json(name = "magnetic_stripe_data") val magStripeData: String? = null,
    @Json(name = "device") val device: String? = null
)
