/*
 * Describes a tip adjustment for one sale as a request whose id is built from its contents.
 */
package com.jalrorex.api.model

import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

data class BatchTipRequest (
    val saleId: Long,
    val tipsAmount: Money?,
    val ignoreDuplicateTrans: Boolean = false,
) : UniqueTransactionRequest() {
    /**
     * A null tip counts as Money(0) when the id is built.
     */
    override val requestId: String = generateRequestId( TransactionType.TIPS_ADJUSTMENT, tipsAmount ?: Money(0), saleId.toString())

}
