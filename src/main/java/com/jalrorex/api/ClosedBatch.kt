/*
 * Holds a closed batch's id, defaulting to -1, and its optional transaction list.
 */
package com.jalrorex.api

import com.jalrorex.domain.common.ClosedBatchData
import com.jalrorex.domain.common.TransactionInfoData

data class ClosedBatch(
	override var id: Long? = -1,
	override var transactions: List<TransactionInfoData>? = null
) : ClosedBatchData
