/*
 * Split-tender UI state carrying the approved amount, its transaction id and an optional receipt
 * transaction.
 */
package com.jalrorex.ui.sale.split.viewmodel

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.Money

internal data class NavigateToNextScreenAfterApproval(
    val paymentAmount: Money,
    val transactionId: Long,
    val transaction: ReceiptTransaction?,
) : SplitTenderUIState
