/*
 * Moshi-built model of the credit card total in a flash report, with one entry per card network in
 * creditCardsTypes.
 */
package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * If the payload has no nameResId, the card label resource is used as the default.
 */
@JsonClass(generateAdapter = true)
data class FlashReportsCreditCardsTotalPaymentType(
    @StringRes val nameResId: Int = R.string.native_reports_flash_reports_credit_card_label,
    val total: BigDecimal? = null,
    val sold: Int? = null,
    val creditCardsTypes: List<FlashReportsCreditCardPaymentType>? = null
)
