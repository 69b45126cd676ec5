/*
 * Card input sent as JSON with snake_case names, where every field except inputType is optional.
 * The constructor's expirationDate is a plain parameter, not a property. The stored expirationDate
 * is computed from it, so a passed value is lost whenever chip or swipe data is non-null, and
 * serialisation then writes null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi pairs this class with CreditCardDataModelJsonAdapter. Any Json name changed here must also
 * be changed in that adapter's options and toJson.
 */
@JsonClass(generateAdapter = true)
class CreditCardDataModel(
    @param:Json(name = "input_type")
    val inputType: String,
    @param:Json(name = "number")
    val keyedCardNumber: String? = null,
    @param:Json(name = "expiration_date")
    expirationDate: String? = null,
    @param:Json(name = "credit_card_network")
    val creditCardNetwork: String? = null,
    @param:Json(name = "name_on_card")
    val nameOnCard: String? = null,
    @param:Json(name = "magnetic_stripe_data")
    val magStripeData: String? = null,
    @param:Json(name = "icc_data")
    val iccData: String? = null,
    @param:Json(name = "security_code")
    val cvv: String? = null,
    @param:Json(name = "device")
    val device: String? = null,
    @param:Json(name = "swiper_serial_number")
    val swiperSerialNumber: String? = null,
    @param:Json(name = "zip_code")
    val zipCode: String? = null,
    @param:Json(name = "address")
    val streetNumber: String? = null
) : CardDataModel() {
    // drop the expiration date when chip (iccData) or swipe (magStripeData) data is present
    val expirationDate: String? =
        when {
            (iccData != null || magStripeData != null) -> null
            else -> expirationDate
        }
}
