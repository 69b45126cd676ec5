/*
 * Holds the three optional payment-type totals of a flash report, each null when its JSON field is
 * absent.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FlashReportsPaymentTypesDataModel(
    val creditCardsTotal: FlashReportsCreditCardsTotalPaymentType? = null,
    val cashTotal: FlashReportsCashPaymentType? = null,
    val giftCardsTotal: FlashReportsGiftCardPaymentType? = null

)
