package com.jalrorex.domain.transaction.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.log.NABLog
import com.jalrorex.domain.transaction.TransactionRepository

/**
 * The functionality of this class is to fetch the last transaction, logging any failure.
 */
class LastTransactionUseCase(
        private val transactionRepo: TransactionRepository
) : SuspendUseCase<Unit, TransactionInfoData?> {

    override suspend fun run(params: Unit): TransactionInfoData? {
        // A failure is logged under this class name and then reduced to null, so callers cannot
        // tell an error from having no transaction.
        return transactionRepo.lastTransaction().onFailure {
            NABLog.e(LastTransactionUseCase::class.java.name, it)
        }.getOrDefault(null)
    }
}
