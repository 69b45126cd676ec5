/*
 * Carries a transaction's amounts as Parcelable BigDecimals, where amount, subtotal and total are
 * required and tax, tip, discounts and service fee default to null.
 */
package com.jalrorex.data.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

@Parcelize
data class TransactionAmountDataModel(
	val amount: BigDecimal,
	val subtotalAmount: BigDecimal,
	val totalAmount: BigDecimal,
	val taxAmount: BigDecimal? = null,
	val tipAmount: BigDecimal? = null,
	val totalDiscountAmount: BigDecimal? = null,
	val itemDiscountAmount: BigDecimal? = null,
	val serviceFeeAmount: BigDecimal? = null,
) : Parcelable
