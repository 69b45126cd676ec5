/*
 * Split-tender UI state holding the amount and transaction id after a PIN debit approval.
 */
package com.jalrorex.ui.sale.split.viewmodel

import com.jalrorex.domain.common.Money

internal data class PinDebitApproved(
    val paymentAmount: Money,
    val transactionId: Long,
) : SplitTenderUIState
