/*
 * Holds one optional PaymentMethodDataModel per payment method for Moshi JSON mapping; every
 * property defaults to null, so any subset of the eight keys may appear.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentMethodsDataModel(
    val cash: PaymentMethodDataModel? = null,
    val chipRead: PaymentMethodDataModel? = null,
    val contactless: PaymentMethodDataModel? = null,
    val giftCard: PaymentMethodDataModel? = null,
    val keyed: PaymentMethodDataModel? = null,
    val swiped: PaymentMethodDataModel? = null,
    val appleTapToPay: PaymentMethodDataModel? = null,
    val ach: PaymentMethodDataModel? = null,
)
