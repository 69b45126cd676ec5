/*
 * Carries a finished transaction's context to ActionFactory.getPostTransactionAction, which reads
 * the activity and the cash, Citi, offline and tip flags.
 */
package com.jalrorex.ui.factory

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.BaseReaderActivity

data class TransactionResponseActionParams(
    val activity: BaseReaderActivity,
    val creditCard: CreditCard?,
    val isCash: Boolean,
    val isCitiSale: Boolean,
    val isOfflineTxn: Boolean,
    val transactionResponse: TransactionResponse?,
    val isTipsCollected: Boolean,
)
