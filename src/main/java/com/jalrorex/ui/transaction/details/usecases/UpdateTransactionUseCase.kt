/*
 * Saves a receipt transaction through the transaction service and then the transactions linked to
 * it, in sequence, with the parent always written first.
 */
package com.jalrorex.ui.transaction.details.usecases

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.domain.base.SuspendUseCase

class UpdateTransactionUseCase(
    private val transactionService: ITransactionService
) : SuspendUseCase<UpdateTransactionUseCase.UpdateReceiptParams, Unit> {
    data class UpdateReceiptParams(
        val transaction: ReceiptTransaction
    )
    override suspend fun run(params: UpdateReceiptParams) {
        val receiptTransaction = params.transaction
        transactionService.updateTransaction(receiptTransaction)
        /**
         * Cash receipts carry only refunds, so each refund is saved in list order; an exception
         * from any call stops the remaining updates, and the earlier ones stay saved.
         */
        if (receiptTransaction is ReceiptCashTransaction) {
            if (receiptTransaction.refundTransactions.isNotEmpty()) {
                for (rt in receiptTransaction.refundTransactions) {
                    transactionService.updateTransaction(rt)
                }
            }
        }
        /**
         * Card receipts save their refunds first and then the void, if one is set; a receipt with
         * two refunds and a void makes four calls in total, counting the parent.
         */
        if (receiptTransaction is ReceiptCreditCardTransaction) {
            if (receiptTransaction.refundTransactions.isNotEmpty()) {
                for (rt in receiptTransaction.refundTransactions) {
                    transactionService.updateTransaction(rt)
                }
            }
            if (receiptTransaction.voidTransaction != null) {
                transactionService.updateTransaction(receiptTransaction.voidTransaction)
            }
        }
    }
}
