/*
 * Holds a cash payment's label resource id, total and sold count; every field has a default, so
 * JSON may omit any of them.
 */
package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsCashPaymentType(
    @StringRes
    val nameResId: Int = R.string.native_reports_flash_reports_cash_label,
    val total: BigDecimal? = null,
    val sold: Double? = null,
)
