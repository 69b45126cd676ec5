/*
 * Copies CartData's amounts field by field into a TransactionAmountDataModel, renaming only
 * itemLevelDiscountAmount to itemDiscountAmount, and computes no new values.
 */
@file:JvmName("TransactionAmountDataModelKt")

package com.jalrorex.data.common

import com.jalrorex.domain.common.CartData

fun CartData.toTransactionAmount(): TransactionAmountDataModel {
	return TransactionAmountDataModel(
		amount = amount,
		subtotalAmount = subtotalAmount,
		totalAmount = totalAmount,
		taxAmount = taxAmount,
		tipAmount = tipAmount,
		totalDiscountAmount = totalDiscountAmount,
		itemDiscountAmount = itemLevelDiscountAmount,
		serviceFeeAmount = serviceFeeAmount
	)
}
