/*
 * Holds summed transaction amounts and counts as one Parcelable value, with each amount nullable
 * and each count starting at zero.
 */
package com.jalrorex.api

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel writing and reading for all eleven constructor properties.
 */
@Parcelize
data class TransactionTotals(
    var cashTotal:BigDecimal? = null,
    var creditCardTotal:BigDecimal? = null,
    var discountTotal:BigDecimal? = null,
    var refundTotal:BigDecimal? = null,
    var taxTotal:BigDecimal? = null,
    var tipTotal:BigDecimal? = null,
    var voidTotal:BigDecimal? = null,
    var totalSales:BigDecimal? = null,
    var refundCount:Int = 0,
    var transactionCount:Int = 0,
    var voidCount:Int = 0
) : Parcelable
