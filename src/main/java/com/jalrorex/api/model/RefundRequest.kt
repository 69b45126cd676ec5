/*
 * Carries the parameters of one refund, built only through Builder, and derives a transaction type
 * and a request id from them. Each Builder setter stores one value and returns the builder, and
 * build() hands every value to the private constructor unchanged, with no validation. The request
 * id is computed once, at construction, from the transaction's class, the refund total and the
 * card's last four digits.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

class RefundRequest private constructor(
    val refundTotal: Money?,
    val tipAmount: Money?,
    val note: String?,
    val restockItem: Boolean,
    val restockItemIdList: List<Long>?,
    val restockQuantityList: List<ItemQuantity>?,
    val saleService: ISaleService?,
    val externalNotificationRequired: Boolean,
    val ignoreDuplicateTransaction: Boolean,
    val creditCard: CreditCard?,
    val transaction: ReceiptTransaction?,
    val customerTransactionId: String?,
    val isAch: Boolean?
) : UniqueTransactionRequest() {
	/**
	 * A null refund total becomes zero money, and a missing card gives a null last-four value. The
	 * getter below can be used here although it is declared later, because it has no backing field
	 * and reads only the constructor property transaction.
	 */
	override val requestId = generateRequestId(transactionType, refundTotal ?: Money(0L), creditCard?.lastFour)

	/**
	 * Depends only on the runtime class of transaction; isAch plays no part. Branches are tested
	 * in order, and a null transaction or any other class falls through to CC_REFUND.
	 */
	private val transactionType: TransactionType
		get() {
			return when (transaction) {
				is ReceiptCashTransaction -> {
					TransactionType.CASH_REFUND
				}
				is AchTransaction -> {
					TransactionType.ACH_REFUND
				}
				is ReceiptPreAuthTransaction -> {
					TransactionType.PREAUTH_VOID
				}
				else -> {
					TransactionType.CC_REFUND
				}
			}
		}

	/**
	 * Every field starts as null or false except note, which starts as an empty string. So build()
	 * with no setters called gives a CC_REFUND request with a zero total.
	 */
	class Builder {

		private var refundTotal: Money? = null
		private var tipAmount: Money? = null
		private var note: String? = ""
		private var restockItem: Boolean = false
		private var restockItemIdList: List<Long>? = null
		private var restockQuantityList: List<ItemQuantity>? = null
		private var saleService: ISaleService? = null
		private var externalNotificationRequired: Boolean = false
		private var ignoreDuplicateTransaction: Boolean = false
		private var creditCard: CreditCard? = null
		private var transaction: ReceiptTransaction? = null
		private var customerTransactionId: String? = null
		private var isAch: Boolean? = null

		fun refundTotal(refundTotal: Money?) = apply {
			this.refundTotal = refundTotal
		}

		fun tipAmount(tipAmount: Money?) = apply {
			this.tipAmount = tipAmount
		}

		fun note(note: String?) = apply {
			this.note = note
		}

		fun restockItem(restockItem: Boolean) = apply {
			this.restockItem = restockItem
		}

		fun restockItemIdList(restockItemIdList: List<Long>?) = apply {
			this.restockItemIdList = restockItemIdList
		}

		fun restockQuantityList(restockQuantityList: List<ItemQuantity>?) = apply {
			this.restockQuantityList = restockQuantityList
		}

		fun saleService(saleService: ISaleService?) = apply {
			this.saleService = saleService
		}

		fun externalNotificationRequired(externalNotificationRequired: Boolean) = apply {
			this.externalNotificationRequired = externalNotificationRequired
		}

		fun ignoreDuplicateTransaction(ignoreDuplicateTransaction: Boolean) = apply {
			this.ignoreDuplicateTransaction = ignoreDuplicateTransaction
		}

		fun creditCard(creditCard: CreditCard?) = apply {
			this.creditCard = creditCard
		}

		fun transaction(transaction: ReceiptTransaction?) = apply {
			this.transaction = transaction
		}

		fun customerTransactionId(customerTransactionId: String?) = apply {
			this.customerTransactionId = customerTransactionId
		}

		fun isAch(isAch: Boolean?) = apply {
			this.isAch = isAch
		}

		/**
		 * Each call makes a new RefundRequest with its own requestId from the values set so far,
		 * so one builder can be reused after changing a field.
		 */
		fun build(): RefundRequest {
			return RefundRequest(refundTotal,
					tipAmount,
					note,
					restockItem,
					restockItemIdList,
					restockQuantityList,
					saleService,
					externalNotificationRequired,
					ignoreDuplicateTransaction,
					creditCard,
					transaction,
					customerTransactionId,
					isAch)
		}
	}
}
