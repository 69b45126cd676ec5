/*
 * Pairs a reporting time range with a list of transactions and optional header totals. The range
 * is a parcelable sealed hierarchy whose subtypes fix their start, and sometimes their end, when
 * constructed. The end defaults to the moment of construction. The list and totals are mutable, so
 * they can be filled after the range is chosen.
 */
package com.jalrorex.api

import android.os.Parcelable

import com.jalrorex.core.time.endOfYesterday
import com.jalrorex.core.time.startOfMonth
import com.jalrorex.core.time.startOfToday
import com.jalrorex.core.time.startOfWeek
import com.jalrorex.core.time.startOfYear
import com.jalrorex.core.time.startOfYesterday

import java.time.LocalDateTime

import kotlinx.parcelize.Parcelize

class TransactionListWithHeader @JvmOverloads constructor(
	val transactionListRange: TransactionListRange,
	var transactionInfoList: MutableList<TransactionInfo> = ArrayList(),
	var headerTotals: TransactionTotals? = null
) {
	override fun toString(): String {
		return "TransactionListWithHeader { transactionListRange=${transactionListRange.toString()}" +
			", transactionInfoList=${transactionInfoList.joinToString()}, headerTotals=$headerTotals }"
	}

	// So Android can differentiate between common cases like MONTHLY, WEEKLY, TODAY, but also
	// allow a CUSTOM start / end date.
	@Parcelize
	sealed class TransactionListRange(val start: LocalDateTime, val end: LocalDateTime = LocalDateTime.now()) : Parcelable {

		/**
		 * A data object builds once on first use, so its start and default end both stay fixed at
		 * that instant.
		 */
		@Parcelize
		data object DETAIL_REPORT : TransactionListRange(LocalDateTime.now())

		@Parcelize
		data object EXTENDED_CLOSING_REPORT : TransactionListRange(LocalDateTime.now())

		/**
		 * Using a class rather than an object makes each new instance re-read startOfMonth() and
		 * the current time.
		 */
		@Parcelize
		class MONTHLY() : TransactionListRange(startOfMonth())
		@Parcelize
		data object MOST_RECENT_CLOSING_REPORT : TransactionListRange(LocalDateTime.now())
		@Parcelize
		class TODAY() : TransactionListRange(startOfToday())
		@Parcelize
		class WEEKLY() : TransactionListRange(startOfWeek())
		@Parcelize
		class YEARLY() : TransactionListRange(startOfYear())
		/**
		 * Apart from CUSTOM, this is the only subtype that passes its own end.
		 */
		@Parcelize
		class YESTERDAY() : TransactionListRange(startOfYesterday(), endOfYesterday())

		// Missing start or end dates fall back to the current time
		@Parcelize
		class CUSTOM(val startDate: LocalDateTime?, val endDate: LocalDateTime?) :
			TransactionListRange(startDate ?: LocalDateTime.now(), endDate ?: LocalDateTime.now())
	}
}
