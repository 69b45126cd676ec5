/*
 * Parses closed-batch JSON into lists of transaction info. parseClosedTransactionsJson walks an
 * array of batch objects and calls getClosedTransactionInfo on each. That call builds one
 * TransactionInfo per entry of the batch's transactions array, filling only the fields that are
 * present and not null. A JSON error in any batch makes the whole result null instead of a partial
 * list.
 */
package com.jalrorex.api

import android.text.TextUtils
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toCreditCardNetwork
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getClosedTransactionInfo(): List<TransactionInfo>? {
	val transactionInfoList: MutableList<TransactionInfo> = mutableListOf()
	try {
		// A missing or null transactions key gives an empty list, not null.
		if (isNull("transactions")) {
			return transactionInfoList
		}
		// Get the array of transactions for a specific batch
		val transactions = getJSONArray("transactions")
		for (i in 0 until transactions.length()) {
			val transaction = transactions.getJSONObject(i)
			NABLog.d("JSONObject.getClosedTransactionInfo", "getClosedTransactionInfo: $transaction")
			val transactionInfo = TransactionInfo()
			if (!transaction.isNull("batch_number")) {
				transactionInfo.batchNumber = transaction.getLong("batch_number")
			}
			if (!transaction.isNull("batch_close_time")) {
				transactionInfo.batchCloseTime = transaction.getString("batch_close_time")
			}
			if (transaction.has("id")) {
				transactionInfo.receiptId = transaction.getLong("id")
			}
			if (!transaction.isNull("type")) {
				val value = transaction.getString("type")
				transactionInfo.saleType = TransactionType.getTransactionType(value)
			}
			if (!transaction.isNull("amount")) {
				val value = transaction.getString("amount")
				transactionInfo.saleAmount = Money(value)
			}

			if (!transaction.isNull("last4")) {
				transactionInfo.lastFour = transaction.getString("last4")
			}
			if (!transaction.isNull("network")) {
				// If reading or converting the network string throws, the network becomes OTHER
				// and parsing goes on.
				transactionInfo.saleNetwork = try {
					val value = transaction.getString("network")
					value.toCreditCardNetwork()
				} catch (e: Exception) {
					CreditCardNetwork.OTHER
				}
			}
			// check for optional fields in the current transaction
			if (!transaction.isNull("tip_amount")) {
				val value = transaction.getString("tip_amount")
				// An empty tip string counts as zero instead of being passed to Money; the service
				// fee below follows the same rule.
				transactionInfo.tipAmount = if (!TextUtils.isEmpty(value)) Money(value) else Money.ZERO
			}
			if (!transaction.isNull("service_fee_amount")) {
				val value = transaction.getString("service_fee_amount")
				transactionInfo.serviceFee = if (!TextUtils.isEmpty(value)) Money(value) else Money.ZERO
			}
			transactionInfoList.add(transactionInfo)
		}
	} catch (e: JSONException) {
		return null
	}
	return transactionInfoList
}

fun JSONArray.parseClosedTransactionsJson(): List<List<TransactionInfo>>? {
	val batches: MutableList<List<TransactionInfo>> = mutableListOf()
	try {
		for (i in 0 until length()) {
			val batchData = getJSONObject(i)
			// A null batch is turned into an exception so the catch below returns null for the
			// whole array; any exception, not only JSON ones, does the same.
			val transactions = batchData.getClosedTransactionInfo() ?: throw NullPointerException("Closed transactions are null")
			batches.add(transactions)
		}
	} catch (e: Exception) {
		return null
	}

	return batches
}
