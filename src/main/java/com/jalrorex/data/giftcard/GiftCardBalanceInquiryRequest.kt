package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Gift card balance inquiry request body.
 */
@JsonClass(generateAdapter = true)
data class GiftCardBalanceInquiryRequest(
    @Json(name = "input_type")
    val inputType: String,
    @Json(name = "action")
    val action: String = "balance",
    @Json(name = "account_id")
    val cardNumber: String? = null,
    @Json(name = "pin_clear")
    val pinClear: String? = null,
    @Json(name = "longitude")
    val longitude: BigDecimal? = null,
    @Json(name = "latitude")
    val latitude: BigDecimal? = null,
    @Json(name = "swiper_serial_number")
    val swiperSerialNumber: String? = null,
    @Json(name = "magnetic_stripe_data")
    val magStripeData: String? = null,
    @Json(name = "device")
    val device: String? = null,
)
