package com.jalrorex.enums

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A refund or pre-auth completion either by line item or by a custom amount.
 */
@Parcelize
enum class RefundOrPreauthType : Parcelable {
    ITEMIZED,
    CUSTOM,
}
