/*
 * Holds the card details for one payment and is read from and written to JSON through a generated
 * Moshi adapter; only inputType and last4 have no default.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true pairs this class with CardPaymentDataJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class CardPaymentData(
    val inputType: InputType,
    val creditCardNetwork: CreditCardNetwork? = null,
    val last4: String,
    val keyedCardNumber: String? = null,
    val expirationDate: String? = null,
    val avsStreet: String? = null,
    val avsZipCode: String? = null,
    val cvv: String? = null,
    val pin: String? = null,
    val swipeData: com.jalrorex.domain.common.SwipeData? = null
)
