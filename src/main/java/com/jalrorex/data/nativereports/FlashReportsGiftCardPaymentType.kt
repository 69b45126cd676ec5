/*
 * Holds a gift-card payment row: a label string resource, which defaults to the gift-card label,
 * plus an optional total and sold count.
 */
package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsGiftCardPaymentType(
    @StringRes
    val nameResId: Int = R.string.native_reports_flash_reports_gift_card_label,
    val total: BigDecimal? = null,
    val sold: Double? = null,
)
