/*
 * Describes card input as JSON with snake_case keys; only inputType is required and every other
 * field defaults to null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * keyedCardNumber is written under account_id, the same key the request adapter reads into
 * cardNumber.
 */
@JsonClass(generateAdapter = true)
class GiftCardDataModel(
    @Json(name = "input_type") val inputType: String,
    @Json(name = "account_id") val keyedCardNumber: String? = null,
    @Json(name = "credit_card_network") val creditCardNetwork: String? = null,
    @Json(name = "name_on_card") val nameOnCard: String? = null,
    @Json(name = "pin_clear") val pinClear: String? = null,
    @Json(name = "swiper_serial_number") val swiperSerialNumber: String? = null,
    @Json(name = "magnetic_stripe_data") val magStripeData: String? = null,
    @Json(name = "device") val device: String? = null
) : CardDataModel()
