/*
 * Checks whether a further refund fits within a total by adding it to the sum of all recorded
 * refund amounts, with null amounts counted as zero.
 */
package com.jalrorex.api.model

import com.jalrorex.domain.common.Money

interface Refundable {
	val refundTransactions: MutableList<ReceiptRefundTransaction>

	fun canRefundAmount(requestedRefundAmount: Money, totalAmount: Money?): Boolean {
		val amount = totalAmount ?: Money()
		// With a total of 10 and 4 already refunded, 6 passes and 7 fails; a null or non-positive
		// total always fails.
		if (amount.isGreaterThanZero()) {
			return Money.add(requestedRefundAmount, refundedTotal()).isLessThanEqual(amount)
		}

		return false
	}

	fun refundedTotal(): Money {
		val total = Money()
		refundTransactions.map { it.refundAmount ?: Money() }.forEach { total.add(it) }
		return total
	}
}
